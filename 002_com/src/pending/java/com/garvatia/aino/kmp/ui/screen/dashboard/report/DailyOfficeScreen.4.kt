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
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel

// Header row of the daily office screen: the compact filter button and the overflow menu button.
@Composable
private fun DailyOfficeScreenHeaderRow(
    isCompactWidth: Boolean, showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<String?>, businessValue: BusinessValue,
    viewModel: JournalReportViewModel, showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>, currentSort: JournalReportOrderColumn,
    topFilters: MutableState<TopFilters>, isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<String?>, popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    // Header Row
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
    ) {
        // The filter button and its filters exist only on compact widths. Wider layouts show just
        // the overflow menu button.
        if (isCompactWidth) {
            // The Box groups the filter button with the compact filters so both share one layout
            // position.
            Box {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )
                // Only content inside this block gets the 20dp extraSmall corner shape. The rest
                // of the screen keeps the theme's shapes.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(
                            20.dp
                        )
                    )
                ) {
                    // The button above only sets showCompactFilters to true, so closing must be
                    // done by these filters through the same state.
                    DailyOfficeScreenCompactFilters(
                        showCompactFilters = showCompactFilters,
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
        Box {
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                // Busy while an Excel export or a print job is running
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
            // The button sets showMenu to true and dismissing sets it back to false, so the menu's
            // visibility follows that one state.
            MyPopupMenu(
                items = popupMenuItems,
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false }
            )
        }
    }
}
