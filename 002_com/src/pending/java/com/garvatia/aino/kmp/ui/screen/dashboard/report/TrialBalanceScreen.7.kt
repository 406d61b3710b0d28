package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.HeaderGroupContent
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Group headers: which debit/credit groups are shown depends on the selected column count.
@Composable
private fun RowScope.TrialBalanceHeaders(
    selection: TrialBalanceSelectionState,
) {
    HeaderColumnContent(
        column = TrialBalanceColumn.Account,
        textAlign = TextAlign.Center
    )
    // Groups are added in pairs of debit/credit columns as columnCount grows. Turnover always
    // shows, balance needs at least 4, previous balance at least 6, and opening needs exactly 8.
    // For example, columnCount 6 gives previous, turnover and balance, which is six amount
    // columns.
    if (selection.columnCount == 8) {
        HeaderGroupContent(
            title = stringResource(TextKey.opening_trial_balance),
            columns = listOf(
                TrialBalanceColumn.OpeningDebit,
                TrialBalanceColumn.OpeningCredit
            )
        )
    }
    if (selection.columnCount >= 6) {
        HeaderGroupContent(
            title = stringResource(TextKey.previous_balance),
            columns = listOf(
                TrialBalanceColumn.PriorDebit,
                TrialBalanceColumn.PriorCredit
            )
        )
    }
    HeaderGroupContent(
        title = stringResource(TextKey.turnover),
        columns = listOf(
            TrialBalanceColumn.TurnoverDebit,
            TrialBalanceColumn.TurnoverCredit
        )
    )
    if (selection.columnCount >= 4) {
        HeaderGroupContent(
            title = stringResource(TextKey.balance),
            columns = listOf(
                TrialBalanceColumn.BalanceDebit,
                TrialBalanceColumn.BalanceCredit
            )
        )
    }
    // Transactions always closes the header row, so it is the one marked as the last item.
    HeaderColumnContent(
        column = TrialBalanceColumn.Transactions,
        textAlign = TextAlign.Center,
        isLastItem = true,
        headerName = ""
    )
}

@Composable
private fun RowScope.TrialBalanceColumnHeaders(columns: List<TrialBalanceColumn>) {
    // Only the final column is flagged as the last item, so the last cell is told apart from the
    // rest.
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            textAlign = TextAlign.Center,
            isLastItem = index == columns.lastIndex,
            headerName = when (column) {
                // This `when` is used as a value, so it must cover every TrialBalanceColumn.
                // Adding a new column will not compile until it gets a header name here.
                TrialBalanceColumn.Account, TrialBalanceColumn.Transactions -> ""
                TrialBalanceColumn.OpeningDebit, TrialBalanceColumn.PriorDebit,
                TrialBalanceColumn.TurnoverDebit, TrialBalanceColumn.BalanceDebit -> stringResource(TextKey.debit)
                TrialBalanceColumn.OpeningCredit, TrialBalanceColumn.PriorCredit,
                TrialBalanceColumn.TurnoverCredit, TrialBalanceColumn.BalanceCredit -> stringResource(TextKey.credit)
            }
        )
    }
}

/**
 * Lays out one root account and its subtree with 8dp between rows.
 */
@Composable
private fun TrialBalanceTreeColumn(
    columns: List<TrialBalanceColumn>,
    onExpandAccount: (String) -> Unit,
    onCollapseAccounts: (String) -> Unit,
    selection: TrialBalanceSelectionState,
    onAccountTransactions: (String) -> Unit,
    expandedIds: Set<String>,
    collapsedIds: Set<String>,
    reorderableScope: ReorderableCollectionItemScope,
    indexInList: Int,
    root: TrialBalanceItemResponse
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TrialBalanceTreeNode(
            root = root,
            columns = columns,
            onExpandAccount = onExpandAccount,
            onCollapseAccounts = onCollapseAccounts,
            selection = selection,
            onAccountTransactions = onAccountTransactions,
            expandedIds = expandedIds,
            collapsedIds = collapsedIds
        )
    }
}
