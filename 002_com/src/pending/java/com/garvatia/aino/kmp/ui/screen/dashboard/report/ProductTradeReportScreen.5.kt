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
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

// Action row of the report toolbar: the compact filter button and the overflow menu button.
@Composable
private fun ProductTradeReportActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: ProductTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<*>,
    currentSort: ProductTradeReportOrderColumn,
    topFilters: MutableState<*>,
    displayType: MutableState<*>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<*>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // topbar action buttons
        if (isCompactWidth) {
            // Keeping the filters in the same Box as their button anchors any popup they open to
            // that button.
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    onClick = { showCompactFilters.value = true },
                    iconSize = 18.dp
                )

                // Only the filter content sees the 20dp extraSmall corners; the theme outside this
                // block keeps its own shapes.
                MaterialTheme(shapes = MaterialTheme.shapes.copy(
                    extraSmall = RoundedCornerShape(20.dp)
                )) {
                    // The filters are composed only on compact widths, next to the button that
                    // sets showCompactFilters.
                    ProductTradeReportFilters(
                        showCompactFilters, datePickerExpanded, businessValue,
                        viewModel, showFilterSheet, showSort,
                        sortOptions, currentSort, topFilters, displayType
                    )
                }
            }
        }

        Box(contentAlignment = Alignment.TopStart) {
            // The spinner shows while the Excel export runs or while isPrintLoading holds any
            // non-null value.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                onClick = { showMenu.value = true },
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                iconSize = 20.dp,
            )
            // Dismissing sets showMenu back to false, so the next button tap can open the menu
            // again.
            MyPopupMenu(
                menuItems = popupMenuItems,
                expanded = showMenu.value,
                onDismiss = { showMenu.value = false },
            )
        }
    }
}
