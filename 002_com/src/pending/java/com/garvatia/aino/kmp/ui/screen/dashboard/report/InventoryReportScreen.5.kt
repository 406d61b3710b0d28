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
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

// Padded body of the inventory report screen: on wide layouts a row with the
// top filters and action buttons, then the report table.
@Composable
private fun InventoryReportContent(
    paddingValues: PaddingValues,
    viewModel: InventoryReportViewModel,
    report: LazyPagingItems<InventoryReportItemResponse>,
    reportColumns: List<OrderColumn>,
    totalLabel: String,
    topFiltersState: MutableState<SourceDetailFilterState>,
    displayTypeState: MutableState<InventoryReportDisplayType>,
    datePickerExpanded: MutableState<Boolean>,
    isCompactWidth: Boolean,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    reportSorts: List<InventoryReportOrderColumn>,
    currentSort: InventoryReportOrderColumn,
    browseNavController: NavHostController,
    canViewSupplier: Boolean,
) {
    // The 10dp spacing only applies when the top row is shown; otherwise the table is the only
    // child.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // On compact widths the whole filter and action row is left out and the table follows the
        // padding directly.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Method references are remembered per viewModel, so the filters get the same
                // lambda instances on every recomposition and a new pair only when the view model
                // changes.
                InventoryReportTopFilters(
                    modifier = Modifier.weight(1f),
                    state = topFiltersState.value,
                    type = displayTypeState.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onTopFiltersChange = remember(viewModel) { viewModel::onTopFiltersChange },
                    onTopFilterSelect = remember(viewModel) { viewModel::onTopFilterSelect },
                )
                // The sort callback is remembered per viewModel for the same reason, so the
                // buttons keep a stable onSortColumn.
                InventoryReportActionButtons(
                    showAll = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    reportSorts = reportSorts,
                    currentSort = currentSort,
                    onSortColumn = remember(viewModel) {
                        { column: OrderColumn -> sortColumnSelected(viewModel, column) }
                    },
                )
            }
        }
        // The list state is remembered, so the table keeps its scroll position across
        // recompositions.
        val tableState = rememberLazyListState()
        // Each recomposition hands Table a new mutable copy of reportColumns, so Table cannot
        // change the caller's list. The key lambda captures nothing, so it is remembered once.
        // refresh and retry are re-bound only when a different paging items instance arrives.
        Table(
            modifier = Modifier.fillMaxSize(),
            pagingItems = report,
            key = remember { { item: InventoryReportItemResponse -> reportItemKey(item) } },
            columns = reportColumns.toMutableList(),
            viewType = ListViewType.TABLE,
            refreshing = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            state = tableState,
            header = { scope -> reportTableHeader(reportColumns, scope) },
            item = { scope, index, item ->
                reportTableRow(browseNavController, canViewSupplier, scope, index, item)
            },
            footer = { scope ->
                reportTableFooter(reportColumns, totalLabel, viewModel, scope)
            },
            title = stringResource(TextKey.inventory_report),
        )
    }
}
