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
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel

// Top-bar actions: the compact filter button with its themed filter content, and the overflow
// menu button with its popup.
@Composable
private fun LedgerScreenRowContent(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<LedgerReportTopFilters>,
    selection: MutableState<LedgerReportFilters>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<String?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The filter button and its content exist only at compact width.
        if (isCompactWidth) {
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )
                // Overrides extraSmall to a 20.dp corner only for the filter content, so any
                // component there that reads MaterialTheme.shapes.extraSmall gets rounded corners
                // while the rest of the screen keeps the app theme.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp)),
                ) {
                    LedgerScreenFilterContent(
                        showCompactFilters = showCompactFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        currentSort = currentSort,
                        topFilters = topFilters,
                        selection = selection
                    )
                }
            }
        }
        // Button and popup share one Box so the popup is anchored to the overflow button.
        Box(contentAlignment = Alignment.TopStart) {
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
            // Visibility is driven only by showMenu; dismissing resets it so the next tap can
            // reopen the menu.
            MyPopupMenu(popupMenuItems, showMenu.value) { showMenu.value = false }
        }
    }
}
