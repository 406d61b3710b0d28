package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.dotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel

// Top bar actions: on compact widths a filter button with the filter content,
// then the overflow menu button with its popup.
@Composable
private fun InvoiceTradeReportTopBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeReportOrderColumn>,
    currentSort: InvoiceTradeReportOrderColumn,
    topFilters: MutableState<@Composable (() -> Unit)?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<*>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // On wider layouts this filter button and its content are not composed at all.
        if (isCompactWidth) {
            // The button and the filter content share one Box so the content that
            // showCompactFilters opens is placed against this button.
            Box {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    onClick = { showCompactFilters.value = true },
                    iconSize = 18.dp,
                )
                // Only components inside this scope that read the extraSmall shape get 20dp
                // rounded corners; the rest of the screen keeps the outer theme.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp)),
                ) {
                    InvoiceTradeReportFilters(
                        showCompactFilters = showCompactFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        sortOptions = sortOptions,
                        currentSort = currentSort,
                        topFilters = topFilters,
                    )
                }
            }
        }
        Box {
            // The menu button shows a spinner while an Excel export runs or while the print state
            // holds any non-null value, whatever its type.
            val isLoading = isExcelLoading.value || isPrintLoading.value != null
            AppBarButton(
                icon = dotsTwoOutlineVerticalBold,
                onClick = { showMenu.value = true },
                isLoading = isLoading,
                iconSize = 20.dp,
            )
            // The menu stays open while showMenu is true; dismissing resets it so the button can
            // open it again.
            MyPopupMenu(
                menuItems = popupMenuItems,
                expanded = showMenu.value,
                onDismiss = { showMenu.value = false },
            )
        }
    }
}
