package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState

// Members used here but declared elsewhere in this file:
// AccountTransactionsTopFilters(modifier: Modifier, accountId: Long, accountName: String, filters: SourceDetailFilterState, datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue, viewModel: AccountTransactionsViewModel)
// AccountTransactionsActionButtons(showFilterSheet: Boolean, showFilterSheetState: MutableState<Boolean>, showSortState: MutableState<Boolean>, currentSort: LedgerReportOrderColumn, onSortAction: (Any?) -> Unit)

private fun currentTopFilters(
    topFilters: MutableState<SourceDetailFilterState>
): SourceDetailFilterState = topFilters.value

/**
 * Reading the value inside a composable subscribes that composable to later changes.
 */
private fun currentSelection(
    selection: MutableState<LedgerSelectionState>
): LedgerSelectionState = selection.value

private fun updateColumnFilters(
    viewModel: AccountTransactionsViewModel,
    updated: Map<*, ColumnFilterState>
) {
    // Keys arrive untyped and are always ledger report filters
    viewModel.updateColumnFilters(
        updated.mapKeys { (column, _) -> column as LedgerReportFilter }.toMutableMap()
    )
}

private fun handlePrint(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: AccountTransactionsViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<LedgerReportColumn>
) {
    // The chosen print type and page type are stored in shared state before printing starts. The
    // page type is also passed straight to print, so print does not depend on that state.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

@Composable
private fun ColumnScope.AccountTransactionsMenuContent(
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>
) {
    // A fixed 320dp width gives the dropdown a constant size instead of one that follows its
    // content.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(320.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Reading topFilters.value during composition makes this content recompose whenever the
        // top filters change.
        AccountTransactionsTopFilters(
            modifier = Modifier.fillMaxWidth(),
            accountId = accountId,
            accountName = accountName,
            filters = currentTopFilters(topFilters),
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            viewModel = viewModel,
        )
        // Remembering the bound reference keeps one function instance across recompositions, so
        // the action buttons get a stable callback that changes only when the view model does.
        val onSortAction =
            remember(viewModel) {
                viewModel::updateSort
            }
        // Inside this menu the filter sheet button is always offered. Opening the sheet goes
        // through the showFilterSheet state.
        AccountTransactionsActionButtons(
            showFilterSheet = true,
            showFilterSheetState = showFilterSheet,
            showSortState = showSort,
            currentSort = currentSort,
            onSortAction = onSortAction
        )
    }
}

@Composable
private fun AccountTransactionsCompactMenu(
    accountId: Long,
    accountName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    showCompactFilters: MutableState<Boolean>
) {
    // The menu is visible only while showCompactFilters is true, and dismissing it sets that state
    // back to false. The remembered dismiss lambda is rebuilt only if a different state holder is
    // passed.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = remember(showCompactFilters) { { showCompactFilters.value = false } },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        AccountTransactionsMenuContent(
            accountId = accountId,
            accountName = accountName,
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
