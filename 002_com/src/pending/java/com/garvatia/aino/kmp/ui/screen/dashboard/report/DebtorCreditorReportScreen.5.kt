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
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

// Top-bar actions: the compact filter button and the menu button with its popup.
@Composable
private fun DebtorCreditorReportTopBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<Map<DebtorCreditorReportFilterType, Set<String>>>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PagePrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The filter button and its popup are composed only on compact widths.
        if (isCompactWidth) {
            // The button and its popup share one Box, keeping the popup in the same parent as its
            // button.
            Box {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = { showCompactFilters.value = true }
                )
                // The compact filter popup uses larger rounded corners for its smallest shapes
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp))
                ) {
                    // The popup reads and writes the same state holders as the screen, so filter,
                    // sort and display changes made here reach the rest of the screen.
                    compactFilterContent(
                        showCompactFilters,
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        currentSort,
                        topFilters,
                        displayType
                    )
                }
            }
        }
        Box {
            // The menu button shows a spinner while an Excel export runs or while any print type
            // is set; a null print type means no print is in progress.
            val isLoading = isExcelLoading.value ||
                isPrintLoading.value != null
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isLoading,
                onClick = { showMenu.value = true }
            )
            // Visibility follows showMenu alone; dismissing resets it to false, so the next button
            // tap opens the popup again.
            MyPopupMenu(
                items = popupMenuItems,
                isExpanded = showMenu.value,
                onDismissRequest = { showMenu.value = false }
            )
        }
    }
}
