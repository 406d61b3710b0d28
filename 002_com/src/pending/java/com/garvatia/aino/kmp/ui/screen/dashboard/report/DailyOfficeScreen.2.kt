package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportColumn
import com.garvatia.aino.kmp.ui.model.columns.JournalReportSort

/**
 * Shows the daily office screen with all of its default arguments.
 */
@Composable
fun DailyOfficeContent() {
    DailyOfficeScreen()
}

@Composable
private fun JournalTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
) {
    // Each callback copies the current filters and changes only the picked fields, so the other
    // filters keep their values. Clearing the project sets the id to null and the name to empty
    // together, keeping the pair in step.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeSelected = { start, end ->
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onProjectSelected = { id, name ->
            onFiltersChange(topFilters.copy(projectId = id, projectName = name))
        },
        onClearProject = { onFiltersChange(topFilters.copy(projectId = null, projectName = "")) },
    )
}

@Composable
private fun JournalActionButtons(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: JournalReportOrderColumn,
    onSortChange: (JournalReportOrderColumn) -> Unit,
) {
    // Only the table view is offered, so the view-mode callback does nothing. The sort callback
    // casts each chosen value back to JournalReportOrderColumn and throws ClassCastException if it
    // gets any other OrderColumn.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config =
            ViewTabActionConfig(
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                sortOptions = JournalReportSort.entries.toMutableList(),
                currentSort = currentSort as OrderColumn,
                viewMode = ListViewType.TABLE,
                onSortChange = { onSortChange(it as JournalReportOrderColumn) },
                onViewModeChange = {},
                availableViewModes = mutableListOf(ListViewType.TABLE),
            ),
    )
}

/**
 * Account, Detail and Description give true; every other column gives false.
 */
private fun JournalReportColumn.isJournalTextColumn(): Boolean {
    return when (this) {
        JournalReportColumn.Account, JournalReportColumn.Detail, JournalReportColumn.Description -> true
        else -> false
    }
}
