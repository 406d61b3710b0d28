package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

// App bar actions: on compact widths a filter button with its dropdown, then the overflow
// menu button with its popup.
@Composable
private fun AppBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    viewModel: TrialBalanceViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn?,
    topFilters: MutableState<*>,
    selection: MutableState<*>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<*>,
    popupItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The filter button and its dropdown exist only on compact widths.
        if (isCompactWidth) {
            // The Box wraps the button and its dropdown together so the menu is anchored to the
            // filter button.
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                    onClick = remember { { showCompactFilters.value = true } }
                )

                IosDropdownMenu(
                    expanded = showCompactFilters.value,
                    onDismissRequest = remember { { showCompactFilters.value = false } },
                    containerColor = MaterialTheme.colorScheme.surface
                ) {
                    // The dropdown's own scope is passed as the last argument so the shared menu
                    // content can emit items into it.
                    trialBalanceMenuContent(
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
        Box(contentAlignment = Alignment.TopStart) {
            AppBarButton(
                icon = DotsTwoOutlineVerticalBold,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                iconSize = 20.dp,
                onClick = remember { { showMenu.value = true } }
            )

            MyPopupMenu(
                popup = popupItems,
                isPopupVisible = showMenu.value,
                remember { { showMenu.value = false } }
            )
        }
    }
}
