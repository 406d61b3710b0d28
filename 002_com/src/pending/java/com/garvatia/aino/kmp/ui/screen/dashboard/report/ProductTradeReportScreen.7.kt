package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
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
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeTableColumn
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

// Report body: a filter row shown on wide layouts, then the paged trade table with its header,
// row and footer content.
@Composable
private fun ProductTradeReportContent(
    title: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    isCompactWidth: Boolean,
    columns: List<ProductTradeTableColumn>,
    totalLabel: String,
    viewModel: ProductTradeReportViewModel,
    paddingValues: PaddingValues,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: ProductTradeReportOrderColumn,
    report: LazyPagingItems<ProductTradeReportItemResponse>,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<ProductTradeReportDisplayType>,
    browseNavController: NavHostController,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole filter and action row is left out on compact widths, so no inline filters or
        // sort buttons appear here in that layout.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Callbacks are wrapped in remember(viewModel) so they keep one instance for as
                // long as the same view model is passed, and are rebuilt only when it changes.
                ProductTradeTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFilters.value,
                    displayType = displayType.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onTopFiltersChange = remember(viewModel) { viewModel::updateTopFilters },
                    onDisplayTypeChange = remember(viewModel) { viewModel::setDisplayType },
                )
                
                // The option menu is switched off in this row; only the filter sheet and sort
                // controls are offered.
                ProductTradeActionButtons(
                    showOptionMenu = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOptions = sortOptions,
                    currentSort = currentSort,
                    onSortColumnSelected = remember(viewModel) { { column -> onSortColumnSelected(viewModel, column) } },
                )
            }
        }

        // Held in this composable, so the scroll position survives recomposition of the table.
        val tableState = rememberLazyListState()
        // Remembered without keys so the table receives the same key lambda on every recomposition
        // instead of a new instance each time.
        val getItemId = remember<(ProductTradeReportItemResponse) -> Any> {
            { report -> rowKeyOf(report) }
        }

        // onFetchMore maps to the paging items' retry, which re-attempts a failed load; ordinary
        // appends are still triggered by the table reading items. Each column is cast to
        // TableColumn and copied into a new mutable list on every recomposition.
        Table(
            modifier = Modifier.fillMaxSize(),
            items = report,
            getItemId = getItemId,
            columnList = columns.map { it as TableColumn }.toMutableList(),
            viewType = ListViewType.TABLE,
            tableState = tableState,
            onFetchMore = remember(report) { report::retry },
            onRefresh = remember(report) { report::refresh },
            tableHeaderContent = { tableHeaderCells(columns, this) },
            rowContent = { _, _, report ->
                tableRowContent(
                    columns = columns,
                    report = report,
                    browseNavController = browseNavController
                )
            },
            bottomContent = {
                tableFooter(
                    columns = columns,
                    totalLabel = totalLabel,
                    viewModel = viewModel,
                    scope = this
                )
            },
            title = title
        )
        }
    }
