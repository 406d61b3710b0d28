package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState

// Sort and view-type action buttons; the trial balance only offers the table view.
@Composable
private fun TrialBalanceActions(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: TrialBalanceOrderColumn,
    columnCount: Int,
    onSortChange: (TrialBalanceOrderColumn) -> Unit
) {
    // The offered sorts are recomputed from columnCount on each recomposition, so they follow the
    // visible column set.
    val availableSorts = activeTrialBalanceSorts(columnCount = columnCount)
    // The shared action config works with the generic OrderColumn type, so the callback casts back
    // to TrialBalanceOrderColumn. Every offered sort must therefore be a TrialBalanceOrderColumn,
    // or selecting it throws ClassCastException. The list-type callback does nothing because TABLE
    // is the only type offered.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilterSheet = showFilterSheet,
            showSortSheet = showSort,
            tableSorts = availableSorts.map { it as TableSort }.toMutableList(),
            selectedOrderColumn = currentSort as OrderColumn,
            selectedListType = ListViewType.TABLE,
            onChangeOrderColumn = remember(onSortChange) {
                { it: OrderColumn -> onSortChange(it as TrialBalanceOrderColumn) }
            },
            onChangeListType = remember { { _: ListViewType -> } },
            listViewTypes = mutableListOf(ListViewType.TABLE)
        )
    )
}

/**
 * Paged trial balance rows with a totals footer. Each row receives the expanded and collapsed id
 * sets to decide its own hierarchy state.
 */
@Composable
private fun TrialBalanceTable(
    modifier: Modifier,
    report: LazyPagingItems<TrialBalanceItemResponse>,
    columns: List<TrialBalanceColumn>,
    totals: TrialBalanceTotalsResponse,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>,
    onExpandAccount: (Long) -> Unit,
    onCollapseAccounts: (Set<Long>) -> Unit,
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit
) {
    // Refresh and retry are remembered per report instance, so a new paging source yields new
    // references while recompositions reuse the old ones. Rows are keyed by their own key, not by
    // list position.
    Table(
        lazyData = report,
        modifier = modifier,
        itemKey = remember { { it.key } },
        columns = columns.toMutableList(),
        viewType = ListViewType.TABLE,
        onRefresh = remember(report) { report::refresh },
        onRetry = remember(report) { report::retry },
        header = { trialBalanceHeader(selection) },
        headerCell = { trialBalanceHeaderContent(columns) },
        item = { _, _, item ->
            trialBalanceItem(
                item = item,
                columns = columns,
                selection = selection,
                expandedIds = expandedIds,
                collapsedIds = collapsedIds,
                onExpandAccount = onExpandAccount,
                onCollapseAccounts = onCollapseAccounts,
                onAccountTransactions = onAccountTransactions
            )
        },
        footerContent = { trialBalanceFooter(columns, totals) },
        emptyMessage = stringResource(TextKey.empty_list)
    )
}
