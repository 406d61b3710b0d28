package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

private fun printTrialBalance(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    viewModel: TrialBalanceViewModel,
    report: LazyPagingItems<TrialBalanceItemResponse>,
    selection: MutableState<TrialBalanceSelectionState>,
    expandedIds: MutableState<Set<Long>>,
    collapsedIds: MutableState<Set<Long>>,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<TrialBalanceOrderColumn>
) {
    // The chosen print type and page type are stored in the caller's state before the print
    // request is issued.
    printType.value = type
    pageType.value = selectedPageType
    // The print request carries the expanded rows as currently shown. Only roots already loaded by
    // paging are passed, since itemSnapshotList.items leaves out placeholders, so rows not yet
    // paged in are not included.
    viewModel.print(
        selectedPageType,
        columns,
        currentExpandedIds(
            roots        = report.itemSnapshotList.items,
            selection    = selection.value,
            expandedIds  = expandedIds.value,
            collapsedIds = collapsedIds.value
        )
    )
}

@Composable
private fun ColumnScope.TrialBalanceMenuContent(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: TrialBalanceViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<TrialBalanceSelectionState>
) {
    // The width is fixed so the filters and actions lay out the same whatever the menu's anchor
    // size.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(340.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        TrialBalanceTopFilters(
            topFilters.value,
            selection.value,
            datePickerExpanded,
            businessValue,
            viewModel
        )
        // This is read from the current selection, so the count handed to the actions changes
        // whenever the selection changes.
        val visibleColumnCount = selection.value.columnCount
        // Reference to the view model's sort handler, kept across recompositions
        val onSortSelected = remember(viewModel) {
            viewModel::setSort
        }
        TrialBalanceActions(
            true,
            showFilterSheet,
            showSort,
            currentSort,
            visibleColumnCount,
            onSortSelected
        )
    }
}
