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
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel

/**
 * Body of the capital statement report: a top row shown only on wide layouts, then the paged
 * table, inset by the caller's padding.
 */
@Composable
private fun CapitalStatementScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<CapitalStatementReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: CapitalStatementReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: CapitalStatementReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    browseNavController: NavHostController,
    paddingValues: PaddingValues
) {
    Column(
        Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Wide layouts show the filters and the action buttons above the table
        if (!isCompactWidth) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Remembered against the view model so the filter row gets the same callback
                // instance on every recomposition, rebuilt only when the view model changes.
                val updateFilters = remember(viewModel) { viewModel::setTopFilters }
                CapitalStatementTopFilters(
                    modifier = Modifier.weight(1f),
                    state = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onChange = updateFilters
                )
                val updateSort = remember(viewModel) { viewModel::setOrder }
                // The filters are already shown inline in this row, so the filter-sheet button is
                // turned off here.
                CapitalStatementActionButtons(
                    showFilter = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onAction = updateSort
                )
            }
        }
        // The item key lambda captures nothing, so one remembered instance lasts for the screen's
        // lifetime. Retry and refresh are keyed on report, so a new paging instance gets its own
        // callbacks. The columns list holds every CapitalStatementReportColumn in declaration
        // order.
        Table(
            modifier = Modifier.fillMaxSize(),
            list = report,
            itemKey = remember { { item: CapitalStatementReportItemResponse -> item.id } },
            columns = CapitalStatementReportColumn.entries.toMutableList(),
            listType = ListViewType.TABLE,
            onRetry = remember(report) { report::retry },
            onRefresh = remember(report) { report::refresh },
            emptyContent = { EmptyListView() },
            dataTableOnclick = { index, item ->
                CapitalStatementTableRow(
                    browseNavController = browseNavController,
                    reorderable = this,
                    index = index,
                    row = item
                )
            },
            title = stringResource(
                TextKey.statement_of_capital
            )
        )
    }
}
