package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

// Row of action buttons (account list, filters and the overflow menu) for the report screen.
// The account list and filter buttons are only shown on compact widths.
@Composable
private fun DetailAccountReviewActions(
    isCompactWidth: Boolean,
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<SelectionUiModel>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<SelectionItemModel?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<CustomDatePeriod?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<ReportFormProvider?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The account and filter buttons appear only on compact widths; on wider screens the row
        // holds just the overflow menu.
        if (isCompactWidth) {
            // Each button sits in its own Box so that the menu declared next to it is placed
            // against that button.
            Box {
                AppBarButton(
                    onClick = { showCompactAccounts.value = true },
                    icon = PhosphorIcons.Duotone.ListStar,
                    iconSize = 20.dp
                )
                // Only the extraSmall corner shape is overridden, to 20.dp, for the account
                // content inside; every other shape keeps the value of the surrounding theme.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(20.dp),
                    )
                ) {
                    DetailAccountReviewCompactContent(
                        showCompactAccounts,
                        accountList,
                        viewModel,
                        selection
                    )
                }
            }

            Box {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )

                // Dismissing sets the flag back to false, so the next tap on the filter button can
                // open the menu again.
                IosDropdownMenu(
                    expanded = showCompactFilters.value,
                    onDismissRequest = { showCompactFilters.value = false },
                    containerColor = MaterialTheme.colorScheme.surface
                ) {
                    // The receiver scope of the dropdown's content lambda is handed on as the last
                    // argument, so the filter sheet builds its items inside that scope.
                    DetailAccountReviewFilterSheet(
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        currentSort,
                        topFilters,
                        selection,
                        this
                    )
                }
            }
        }
        Box {
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                enabled = isExcelLoading.value || isPrintLoading.value != null
            )

            // The menu is shown while showMenu is true, and its dismiss callback clears that flag.
            MyPopupMenu(
                popupMenuItems,
                showMenu.value
            ) { showMenu.value = false }
        }
    }
}
