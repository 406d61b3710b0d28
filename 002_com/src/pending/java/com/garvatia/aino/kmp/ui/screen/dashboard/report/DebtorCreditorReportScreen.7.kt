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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

// Content of the debtor and creditor report screen: the filter row (wide layouts only),
// the action buttons and the table of report items.
@Composable
private fun DebtorCreditorReportScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<DebtorCreditorReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Wide layouts get the filter and button row; compact widths show only the table here.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // remember(viewModel) keeps the same function references across recompositions, so
                // these callbacks change only when the view model does. The weight lets the
                // filters take all the width the buttons leave.
                DebtorCreditorTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFilters.value,
                    displayType = displayType.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    onFilterChange = remember(viewModel) { viewModel::updateTopFilters },
                    onDisplayTypeChange = remember(viewModel) { viewModel::updateDisplayType },
                )
                // isCompactWidth is fixed to false because this branch only runs on wide layouts.
                // The sort callback is remembered per view model in the same way.
                DebtorCreditorActionButtons(
                    isCompactWidth = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onSort = remember(viewModel) { { column: OrderColumn -> viewModel.debtorCreditorSortSelected(column) } },
                )
            }
        }
        // Rows are keyed by item.id, so each row stays tied to its item rather than to its
        // position as pages load. Refresh and retry are bound to the current paging items and
        // rebuilt only when report changes. The four total flows are collected inside totalRow, so
        // their state is read there rather than in this function. Collection follows the
        // lifecycle, pausing while the screen is not at least started.
        Table(
            modifier = Modifier.fillMaxSize(),
            tableState = rememberLazyListState(),
            pagingItems = report,
            key = remember { { item: DebtorCreditorReportItemResponse -> item.id } },
            items = DebtorCreditorReportColumn.entries.toMutableList(),
            type = ListViewType.TABLE,
            onRefresh = remember(report) { report::refresh },
            onRetry = remember(report) { report::retry },
            emptyContent = {
                EmptyContent()
            },
            rowBackgroundElse = { _, item ->
                DebtorCreditorReportRow(
                    item = item,
                    onClick = {
                        browseNavController.navigateToDebtorCreditorDetails(it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            totalRow = {
                DebtorCreditorReportTotals(
                    totalLabel = totalLabel,
                    totalCredit = viewModel.debtorCreditorTotalCredit.collectAsStateWithLifecycle().value,
                    totalDebt = viewModel.debtorCreditorTotalDebt.collectAsStateWithLifecycle().value,
                    portionCredit = viewModel.debtorCreditorPortionCredit.collectAsStateWithLifecycle().value,
                    portionDebt = viewModel.debtorCreditorPortionDebt.collectAsStateWithLifecycle().value,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            tableName = stringResource(TextKey.debtors_and_creditors),
        )
    }
}
