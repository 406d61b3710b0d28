package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import kotlinx.datetime.LocalDate

// Callback helpers used by the daily office report's filter bar and action buttons.
private fun onDateRangeChanged(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate
) =
    onFiltersChange(topFilters.copy(start = start, end = end))

/**
 * Only the filter id and name change; copy carries the date range and other fields of topFilters
 * over unchanged.
 */
private fun onFilterSelected(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String
) =
    onFiltersChange(topFilters.copy(filterId = id, filterName = name))

private fun onSortColumnSelected(onSortChange: (JournalReportOrderColumn) -> Unit, column: OrderColumn) {
    // The column must be a JournalReportOrderColumn; any other OrderColumn makes this cast throw
    // ClassCastException.
    onSortChange(column as JournalReportOrderColumn)
}

// The list view type is fixed here, so a selection is ignored.
private fun onViewTypeSelected(selectedViewType: ListViewType) {
}
