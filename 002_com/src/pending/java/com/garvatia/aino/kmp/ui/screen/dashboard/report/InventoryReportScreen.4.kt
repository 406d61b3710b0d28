package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

// Header row of the inventory report: the compact filter button, and the
// options menu button with its popup menu.
@Composable
private fun InventoryReportHeaderRow(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InventoryReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportOrderColumn>,
    currentSort: InventoryReportOrderColumn,
    topFilters: MutableState<Any?>,
    displayType: MutableState<Any?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean?>,
    exportPopupMenuItems: List<PopUpMenuItem>,
    showMoreOptionsMenu: MutableState<Boolean>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (isCompactWidth) {
            Box {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClickButton = remember {
                        {
                            showCompactFilters.value = true
                        }
                    }
                )

                // The 20.dp extraSmall shape applies only to the filter content inside this block;
                // the rest of the screen keeps the theme's shapes.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(20.dp)
                    )
                ) {
                    InventoryReportFilterContent(
                        showCompactFilters = showCompactFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        reportSorts = reportSorts,
                        currentSort = currentSort,
                        topFilters = topFilters,
                        displayType = displayType
                    )
                }
            }
        }

        // The button and its popup share one Box, so the menu is placed relative to this button.
        Box {
            // The spinner shows while the Excel export runs or while isPrintLoading holds any
            // non-null value, false included; only null counts as idle for printing.
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                onClickButton = remember {
                    {
                        showMoreOptionsMenu.value = true
                    }
                }
            )
            MyPopupMenu(
                items = exportPopupMenuItems,
                showPopupMenu = showMoreOptionsMenu.value,
                onDismissRequest = remember {
                    {
                        // Resetting to false on dismiss lets the next button click open the menu
                        // again.
                        showMoreOptionsMenu.value = false
                    }
                }
            )
        }
    }
}
