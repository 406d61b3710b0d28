package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState

// Screen content under the scaffold padding: the filter row (wide layouts only), then the table.
@Composable
private fun LedgerScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<LedgerReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFiltersDelegate: MutableState<SourceDetailFilterState>,
    selectionDelegate: MutableState<LedgerSelectionState>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // On compact widths this whole filter row is left out, so the table starts at the top of
        // the padded area.
        if (isCompactWidth.not()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f lets the filters take whatever width the action buttons leave in the
                // row.
                LedgerTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFiltersDelegate.value,
                    accountSelection = selectionDelegate.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                )
                // isCompactWidth is always false here because of the enclosing check.
                LedgerActionButtons(
                    isCompactWidth = isCompactWidth,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOrderColumn = currentSort,
                    onToggleReportType = viewModel::toggleReportType,
                )
            }
        }
        // The empty state depends on whether an account is selected. With no accountId, the table
        // shows a prompt to select one, and the empty result is not treated as an error. With an
        // account selected, an empty result is shown as an error message.
        Table<LedgerReportItemResponse, LedgerReportColumn, Any>(
            modifier = Modifier.fillMaxSize(),
            items = report,
            key = remember { { item: LedgerReportItemResponse -> ledgerItemKey(item) } },
            listColumn = LedgerReportColumn.entries.toMutableList(),
            listViewType = ListViewType.TABLE,
            onRefresh = remember(report) {
                {
                    // remember(report) keeps the same callback across recompositions and rebuilds
                    // it only when the paging items instance changes.
                    report.refresh()
                    // Ending with Unit makes the lambda's result Unit, whatever refresh() returns.
                    Unit
                }
            },
            onRetry = remember(report) {
                {
                    report.retry()
                    // Ending with Unit makes the lambda's result Unit, whatever retry() returns.
                    Unit
                }
            },
            top = { },
            itemContent = { index, item ->
                ledgerItemRow(browseNavController, this, index, item)
            },
            totalContent = { ledgerTotalCell(totalLabel, viewModel, this) },
            emptyMessage = if (selectionDelegate.value.accountId == null) stringResource(
                TextKey.select_an_account
            ) else stringResource(TextKey.ledger_accounts),
            emptyIsErrorMessageWhenEmpty = selectionDelegate.value.accountId != null
        )
    }
}
