package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel

// Trailing app bar actions: on compact widths the filters move into a dropdown next to the more menu.
@Composable
private fun AccountReviewTrailingActions(
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<String?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    topFilters: MutableState<AccountReviewTopFilterState>,
) {
    if (isCompactWidth) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The dropdown shares this Box with the filter button so it opens anchored at the
            // button's top-start corner.
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp,
                )
                // Opened only by the filter button and closed on any dismiss request. The menu
                // content never receives showCompactFilters, so it cannot close the dropdown
                // itself.
                IosDropdownMenu(
                    expanded = showCompactFilters.value,
                    onDismissRequest = { showCompactFilters.value = false },
                    backgroundColor = MaterialTheme.colorScheme.surface,
                ) {
                    AccountReviewFilterMenuContent(
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        currentSort = currentSort,
                        topFilters = topFilters,
                    )
                }
            }
            AccountReviewMoreMenu(
                showMenu = showMenu,
                popupItems = popupItems,
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
            )
        }
    } else {
        // On wider layouts this function draws no filter controls, only the more menu.
        AccountReviewMoreMenu(
            showMenu = showMenu,
            popupItems = popupItems,
            isLoading = isExcelLoading.value || isPrintLoading.value != null,
        )
    }
}

/**
 * Top bar for the account review screen. All state is owned by the caller and passed through
 * unchanged to the trailing actions, so both read and write the same values.
 */
@Composable
private fun AccountReviewTopBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<String?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    topFilters: MutableState<AccountReviewTopFilterState>,
) {
    AppBar(
        title = stringResource(TextKey.account_review),
        onBack = { browseNavController.navigateCoBack() },
        backButton = true,
    ) {
        AccountReviewTrailingActions(
            isCompactWidth = isCompactWidth,
            showMenu = showMenu,
            popupItems = popupItems,
            isExcelLoading = isExcelLoading,
            isPrintLoading = isPrintLoading,
            showCompactFilters = showCompactFilters,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            topFilters = topFilters,
        )
    }
}
