package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.TableCell
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel

// Body of the account transactions layout: the filter row, the action buttons and the ledger table.
@Composable
private fun AccountTransactionsScreenContent(
    report: LazyPagingItems<LedgerReportItemResponse>,
    accountId: Long,
    accountName: String,
    paddingValues: PaddingValues,
    browseNavController: NavHostController,
    viewModel: AccountTransactionsViewModel,
    topFilters: MutableState<SourceDetailFilterState>,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn?,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    isCompactWidth: Boolean,
) {
    // When the width is compact there is no filter row, and the table is the only child.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {

        // The filter row is only shown on wide layouts.
        if (!isCompactWidth) {
            // Items are centred with 12dp gaps inside a 15dp horizontal inset.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    12.dp,
                    alignment = Alignment.CenterHorizontally,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the filters whatever width the action buttons leave over.
                // Reading topFilters.value here recomposes the row when the filters change.
                AccountTransactionsTopFilters(
                    modifier = Modifier.weight(1f),
                    accountId = accountId,
                    accountName = accountName,
                    topFilters = topFilters.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                )

                // The sheet and sort flags are passed as MutableState so the buttons can open them
                // directly. Other actions go to viewModel.onAction.
                AccountTransactionsActionButtons(
                    false,
                    showFilterSheet,
                    showSort,
                    currentSort,
                    viewModel::onAction,
                )
            }
        }

        // Resolved here in the composable scope and captured by the header lambda below.
        val totalText = stringResource(TextKey.total)
        // Columns come from every LedgerReportColumn entry in declared order. Refresh reloads the
        // paged report from the start; retry repeats only the failed load.
        Table(
            items = report,
            onItemKey = { it.itemKey },
            columns = LedgerReportColumn.entries.toMutableList(),
            listType = ListViewType.TABLE,
            onRefresh = report::refresh,
            onRetry = report::retry,
            rowContent = { _, item ->
                LedgerReportTableRow(
                    entry = item,
                    navController = browseNavController,
                )
            },
            additionalHeaderContent = {
                TableCell(
                    columns = 1,
                    alignment = Alignment.CenterVertically,
                ) {
                    // One line with an ellipsis keeps the header cell at a single row height. End
                    // alignment keeps the label flush right within its one column.
                    Text(
                        text = totalText,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.SemiBold
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.End,
                    )
                }
            },
            modifier = Modifier.fillMaxSize(),
            customViewToggle = {},
            emptyTitle = stringResource(TextKey.view_transactions),
        )
    }
}
