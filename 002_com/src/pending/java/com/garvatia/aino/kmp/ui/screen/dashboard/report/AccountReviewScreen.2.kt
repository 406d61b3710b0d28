package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel

@Composable
private fun AccountReviewMoreMenu(
    showMenu: MutableState<Boolean>,
    popupItems: List<PopUpMenuItem>,
    isLoading: Boolean
) {
    Box {
        // The button only opens the menu. Closing goes through onDismiss, so both read and write
        // the caller's showMenu.
        AppBarButton(
            onClick = { showMenu.value = true },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = isLoading
        )
        MyPopupMenu(
            items = popupItems,
            isShow = showMenu.value,
            onDismiss = { showMenu.value = false }
        )
    }
}

/**
 * Filter state stays in the view model. This only forwards user choices through updateFilters.
 */
@Composable
private fun AccountReviewTopFilters(
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountReviewViewModel,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // Each callback copies the current topFilters and replaces only its own fields, so picking
    // dates keeps the chosen project and picking a project keeps the date range.
    DateRangeProjectFilters(
        modifier = modifier,
        expanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateSelected = { start, end ->
            viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectSelected = { id, name ->
            viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name))
        },
        // Clears only the project part of the filter, keeping the date range
        onResetProjectFilter = {
            viewModel.updateFilters(topFilters.copy(projectId = null, projectName = ""))
        }
    )
}
