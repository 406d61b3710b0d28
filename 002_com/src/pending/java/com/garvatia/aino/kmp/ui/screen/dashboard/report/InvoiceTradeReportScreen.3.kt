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
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeTableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState

// Scaffold content of the invoice trade report: top filters and actions (wide layouts only) above the report table.
@Composable
private fun InvoiceTradeReportContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<InvoiceTradeReportItemResponse>,
    columns: List<InvoiceTradeTableColumn>,
    title: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: InvoiceTradeReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceTradeReportOrderColumn>,
    currentSort: InvoiceTradeReportOrderColumn,
    topFilters: MutableState<InvoiceTradeTopFilterState>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Compact layouts omit the top filters and action buttons entirely. Only the table is
        // shown.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 0.dp, horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keying remember on viewModel keeps the same callback reference across
                // recompositions, so the filters row gets a new handler only when the view model
                // itself changes.
                InvoiceTradeTopFilters(
                    modifier = Modifier.weight(1f),
                    filters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onFiltersChange = remember(viewModel) { viewModel::updateTopFilters },
                )
                // The branch runs only on wide layouts, so compact width is passed as a fixed
                // false rather than forwarding the flag.
                InvoiceTradeActionButtons(
                    isCompactWidth = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    onSortSelected = remember(viewModel) { { it: OrderColumn -> onSortSelected(viewModel, it) } },
                )
            }
        }

        // Scroll position is remembered here, so it survives recomposition of the table.
        val tableState = rememberLazyListState()
        // Read once so the title, filter flag and back button below all agree on the same product
        // selection within one composition.
        val selectedProductId = topFilters.value.productId
        // Each column is cast to TableColumn, and the cast throws if an entry is not one. Refresh
        // and retry handlers are rebuilt only when the paging items instance changes.
        Table(
            modifier = Modifier.fillMaxSize(),
            state = tableState,
            itemsProvider = report,
            key = remember { { item: InvoiceTradeReportItemResponse -> reportItemKey(item) } },
            columns = columns.map { it as TableColumn }.toMutableList(),
            listViewType = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            tableHeader = { tableHeader(columns) },
            tableRow = { index, item ->
                tableRow(columns, browseNavController, index, item)
            },
            tableFooter = {
                tableFooter(columns, totalLabel, viewModel)
            },
            // Without a selected product the table asks the user to pick one.
            title = if (selectedProductId == null) stringResource(TextKey.select_a_product_or_service) else title,
            isFilterActive = selectedProductId != null,
            showBackButton = selectedProductId != null
        )
    }
}
