package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.LedgerAccountListDto
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import androidx.compose.foundation.layout.PaddingValues

// Scaffold content of the review screen: the filter row (wide layouts only),
// the account panel (wide layouts only) and the report table.
@Composable
private fun DetailAccountReviewScreenContent(
    paddingValues: PaddingValues,
    isCompactWidth: Boolean,
    datePickerExpanded: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    showFilterSheet: MutableState<Boolean>,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<DetailAccountReviewSelectionState>,
    accountList: LazyPagingItems<LedgerAccountListDto>,
    report: LazyPagingItems<LedgerReportItemResponse>,
    totalLabel: String,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
    currentSort: LedgerReportOrderColumn,
    browseNavController: NavHostController,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The inline filters and sort/filter buttons appear only on wide layouts.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
            ) {
                DetailAccountTopFilters(
                    modifier = Modifier.weight(1f),
                    filters = topFilterState(topFilters),
                    selection = selectionState(selection),
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                )
                // Kept with remember(viewModel) so the same function reference is passed on every
                // recomposition; it is rebuilt only when the view model instance changes.
                val ledgerAction = remember(viewModel) { viewModel::updateSort }
                LedgerActionButtons(
                    carded = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onAction = ledgerAction,
                )
            }
        }

        // weight(1f) gives this row all the height left under the filter row, so the table and
        // panel fill the rest of the screen.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // On compact widths the account panel is left out, and the table's weight lets it take
            // the full row width.
            if (!isCompactWidth) {
                val accountId = selectionState(selection).accountId
                val detailSelected = selectionState(selection).detailId != null
                // Both callbacks are remembered per view model so the panel gets stable instances
                // across recompositions.
                val accountSelect = remember(viewModel) { viewModel::selectAccount }
                val accountFilter = remember(viewModel) { viewModel::filterAccounts }
                DetailAccountPanel(
                    accounts = accountList,
                    selectedAccountId = accountId,
                    detailSelected = detailSelected,
                    onSelect = accountSelect,
                    onAutocompleteChange = accountFilter,
                    modifier = Modifier
                        .width(340.dp)
                        .fillMaxHeight()
                )
            }

            // The total pager shows only when both a detail and an account are selected, the same
            // case where the title falls through to the review label.
            Table(
                rows = report,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                keySelector = { item: LedgerReportItemResponse -> reviewItemKey(item) },
                columns = LedgerReportColumn.entries.toMutableList(),
                viewType = ListViewType.TABLE,
                onRefresh = remember(accountList, report) { { accountList.refresh(); report.refresh() } },
                onRetry = remember(report) { report::retry },
                emptyContent = { },
                title = when {
                    // Order matters: a missing detail is checked first, so the subsidiary-account
                    // prompt wins even when no account is chosen either. The account prompt shows
                    // only when a detail is set but the account is not.
                    selectionState(selection).detailId == null -> stringResource(TextKey.select_the_subsidiary_account)
                    selectionState(selection).accountId == null -> stringResource(TextKey.select_an_account)
                    else -> stringResource(TextKey.subsidiary_account_review)
                },
                showTotalPager = selectionState(selection).detailId != null && selectionState(selection).accountId != null,
                rowContent = { index, item ->
                    reviewItemRow(browseNavController, this, index, item)
                },
                totalRowContent = { scope ->
                    totalRowContent(totalLabel, viewModel, scope)
                }
            )
        }
    }
}
