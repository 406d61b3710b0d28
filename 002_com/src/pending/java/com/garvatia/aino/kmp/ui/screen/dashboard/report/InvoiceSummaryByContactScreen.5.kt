package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTableColumn
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel

// Main content of the screen: on wide layouts the top filter row with the action
// buttons, then the paged table with its header, item and footer rows.
@Composable
private fun InvoiceSummaryByContactContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<InvoiceSummaryByContactItemResponse>,
    columns: List<InvoiceSummaryByContactTableColumn>,
    title: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceSummaryByContactViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactOrderColumn>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // On compact widths the filter row and action buttons are left out entirely, and the table
        // starts right at the top of the column.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The filters take all width the buttons leave. Each callback is remembered per
                // viewModel, so recompositions pass the same instance and a new one is made only
                // when the viewModel changes.
                InvoiceSummaryTopFilters(
                    Modifier.weight(1f),
                    topFilters.value,
                    invoiceType.value,
                    datePickerExpanded,
                    businessValue,
                    remember(viewModel) { viewModel::updateTopFilters },
                    remember(viewModel) { viewModel::updateInvoiceType },
                )
                // isCompactWidth is always false inside this branch.
                InvoiceSummaryActionButtons(
                    isCompactWidth,
                    showFilterSheet,
                    showSort,
                    sortOptions,
                    currentSort,
                    remember(viewModel) { viewModel::updateSort },
                )
            }
        }
        // Remembering the state here keeps the table's scroll position across recompositions.
        val tableState = rememberLazyListState()
        // onRefresh and onLoadMore are remembered per report. Load more is wired to retry, which
        // re-runs only loads that ended in an error. The itemKey lambda has no key, so one
        // instance lasts for the whole composition.
        Table(
            modifier = Modifier.fillMaxSize(),
            lazyListState = tableState,
            lazyPagingItems = report,
            itemKey = remember { { it: InvoiceSummaryByContactItemResponse -> itemKey(it) } },
            columns = columns.map { it as TableColumn }.toMutableList(),
            columnHeaderContent = { tableHeaderRow(columns, this) },
            itemContent = { index, item ->
                tableItemRow(columns, browseNavController, this, index, item)
            },
            footerContent = { tableFooterRow(columns, totalLabel, viewModel, this) },
            listViewType = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onLoadMore = remember(report) { report::retry },
            label = title
        )
    }
}
