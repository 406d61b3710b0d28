package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel

// Top bar actions: on compact widths the filters open from a button next to the more-menu.
@Composable
private fun AccountTransactionsTopBarActions(
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Long?>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<AccountTransactionsTopFilters>
) {
    // Only compact widths get the filter button; wide layouts show just the more-menu here.
    if (isCompactWidth) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The Box is the anchor DropdownMenu positions against, so the filter menu opens under
            // the slider button.
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = { showCompactFilters.value = true }
                )
                // DropdownMenu takes its container shape from the theme's extraSmall shape, so
                // overriding it here rounds only this menu's corners to 20dp without changing
                // shapes elsewhere.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(20.dp)
                    )
                ) {
                    DropdownMenu(
                        expanded = showCompactFilters.value,
                        onDismissRequest = { showCompactFilters.value = false }
                    ) {
                        // The filter section shares the same state holders as the caller, so edits
                        // made in this menu apply directly.
                        AccountTransactionsSection(
                            accountId = accountId,
                            accountName = accountName,
                            datePickerExpanded = datePickerExpanded,
                            businessValue = businessValue,
                            viewModel = viewModel,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            currentSort = currentSort,
                            topFilters = topFilters
                        )
                    }
                }
            }

            // The more-menu shows loading while an Excel export runs or a print is pending; a null
            // print value means idle, and any non-null id counts as loading.
            AccountTransactionsMoreMenu(
                showMenu = showMenu,
                popupItems = popupItems,
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
        }
    } else {
        AccountTransactionsMoreMenu(
            showMenu = showMenu,
            popupItems = popupItems,
            isLoading = isExcelLoading.value || isPrintLoading.value != null
        )
    }
}
