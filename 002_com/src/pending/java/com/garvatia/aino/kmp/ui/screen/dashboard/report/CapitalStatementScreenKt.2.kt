package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import kotlinx.datetime.LocalDate

// Replaces only the date range of the top filters, keeping the selected source.
private fun onTopFiltersDateRangeChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    // The positional copy relies on start and end being the first two constructor parameters of
    // SourceDetailFilterState.
    onFiltersChange(topFilters.copy(start, end))
}

// Replaces only the selected source of the top filters, keeping the date range.
private fun onTopFiltersSourceChange(
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) {
    onFiltersChange(topFilters.copy(sourceId = id, sourceName = name))
}

private fun onActionButtonsSortChange(
    onSortChange: (CapitalStatementReportOrderColumn) -> Unit,
    it: OrderColumn,
) {
    // The action buttons report a generic OrderColumn. Any value that is not a
    // CapitalStatementReportOrderColumn makes this cast throw ClassCastException.
    onSortChange(it as CapitalStatementReportOrderColumn)
}

// The list view type cannot be changed on this report.
private fun onActionButtonsListViewTypeChange(it: ListViewType) {
}
