package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceLevelMode
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceFilter
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceSort
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import io.github.kormium.decimal.Decimal

@Composable
private fun TrialBalanceTreeNode(
    item: TrialBalanceItemResponse,
    columns: List<TrialBalanceColumn>,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>,
    onExpandAccount: (Long) -> Unit,
    onCollapseAccounts: (Set<Long>) -> Unit,
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit
) {
    val hasChildren = item.children.isNotEmpty()
    val expandedBySelector = when (selection.levelMode) {
        TrialBalanceLevelMode.ALL -> true
        // Levels start at 0, since only level 0 is drawn as a non-child. With selection.level 3,
        // levels 0 and 1 open, so rows down to level 2 show. A null level gives 1 - 1 = 0, so
        // nothing opens.
        TrialBalanceLevelMode.UP_TO -> item.level < (selection.level ?: 1) - 1
        TrialBalanceLevelMode.ONLY -> false
    }
    // collapsedIds wins over both the level selector and a manual expand, and expandedIds can only
    // open more rows than the selector does. A row without children is never expanded.
    val isExpanded = hasChildren && item.id !in collapsedIds && (expandedBySelector || item.id in expandedIds)
    RowContent(
        isChild = item.level > 0,
        isSelected = false
    ) {
        columns.fastForEach { col ->
            when (col) {
                TrialBalanceColumn.Account -> {
                    TrialBalanceAccountCell(
                        item = item,
                        hasChildren = hasChildren,
                        isExpanded = isExpanded,
                        onToggleExpand = {
                            if (isExpanded) {
                                // Collapsing sends this node and every descendant that has
                                // children, so nested branches are closed too, not only hidden
                                // under this row.
                                onCollapseAccounts(item.expandableSubtreeIds())
                            } else {
                                // Expanding sends only this id, so descendants keep their own open
                                // or closed state.
                                onExpandAccount(item.id)
                            }
                        },
                        onAccountTransactions = onAccountTransactions,
                        modifier = Modifier.weight(col.weight)
                    )
                }
                TrialBalanceColumn.Transactions -> {
                    TrialBalanceTransactionsActionIconButton(
                        onClick = { onAccountTransactions(item) },
                        modifier = Modifier
                            .weight(col.weight)
                            .padding(horizontal = 2.dp)
                    )
                }
                TrialBalanceColumn.OpeningDebit,
                TrialBalanceColumn.PriorDebit,
                TrialBalanceColumn.TurnoverDebit,
                TrialBalanceColumn.BalanceDebit,
                TrialBalanceColumn.OpeningCredit,
                TrialBalanceColumn.PriorCredit,
                TrialBalanceColumn.TurnoverCredit,
                TrialBalanceColumn.BalanceCredit -> TableCellBodyText(
                    text = item.valueFor(col).toTableMoneyText(),
                    modifier = Modifier
                        .weight(col.weight)
                        .padding(horizontal = 4.dp)
                )
            }
        }
    }
    // Children are composed only while this row is expanded, so the tree is drawn depth-first, one
    // level of recursion per level of open rows.
    if (isExpanded) {
        item.children.forEach { child ->
            TrialBalanceTreeNode(
                item = child,
                columns = columns,
                selection = selection,
                expandedIds = expandedIds,
                collapsedIds = collapsedIds,
                onExpandAccount = onExpandAccount,
                onCollapseAccounts = onCollapseAccounts,
                onAccountTransactions = onAccountTransactions
            )
        }
    }
}

/**
 * Leaves are left out. The receiver is included only if it has children, so a leaf gives an empty
 * set.
 */
private fun TrialBalanceItemResponse.expandableSubtreeIds(): Set<Long> = buildSet {
    fun visit(node: TrialBalanceItemResponse) {
        if (node.children.isNotEmpty()) add(node.id)
        node.children.forEach(::visit)
    }
    visit(this@expandableSubtreeIds)
}

/**
 * Account and Transactions have no amount and map to zero, which toTableMoneyText shows as a blank
 * cell.
 */
private fun TrialBalanceItemResponse.valueFor(column: TrialBalanceColumn): Decimal = when (column) {
    TrialBalanceColumn.Account,
    TrialBalanceColumn.Transactions -> Decimal.ZERO
    TrialBalanceColumn.OpeningDebit -> openingDebit
    TrialBalanceColumn.PriorDebit -> priorDebit
    TrialBalanceColumn.TurnoverDebit -> turnoverDebit
    TrialBalanceColumn.BalanceDebit -> balanceDebit
    TrialBalanceColumn.OpeningCredit -> openingCredit
    TrialBalanceColumn.PriorCredit -> priorCredit
    TrialBalanceColumn.TurnoverCredit -> turnoverCredit
    TrialBalanceColumn.BalanceCredit -> balanceCredit
}

private fun TrialBalanceTotalsResponse.valueFor(column: TrialBalanceColumn): Decimal = when (column) {
    TrialBalanceColumn.Account,
    TrialBalanceColumn.Transactions -> Decimal.ZERO
    TrialBalanceColumn.OpeningDebit -> openingDebit
    TrialBalanceColumn.PriorDebit -> priorDebit
    TrialBalanceColumn.TurnoverDebit -> turnoverDebit
    TrialBalanceColumn.BalanceDebit -> balanceDebit
    TrialBalanceColumn.OpeningCredit -> openingCredit
    TrialBalanceColumn.PriorCredit -> priorCredit
    TrialBalanceColumn.TurnoverCredit -> turnoverCredit
    TrialBalanceColumn.BalanceCredit -> balanceCredit
}

/**
 * A zero amount shows as an empty cell rather than a formatted zero.
 */
@Composable
private fun Decimal.toTableMoneyText(): String = if (this == Decimal.ZERO) "" else formatCurrency()

/**
 * Columns drop in pairs as columnCount shrinks. At 8 all pairs show, at 6 the opening pair goes,
 * and at 4 the prior pair goes too. Below 4 only Account and Turnover remain.
 */
private fun activeTrialBalanceFilters(columnCount: Int): List<TrialBalanceFilter> = buildList {
    add(TrialBalanceFilter.Account)
    if (columnCount == 8) {
        add(TrialBalanceFilter.OpeningDebit)
        add(TrialBalanceFilter.OpeningCredit)
    }
    if (columnCount >= 6) {
        add(TrialBalanceFilter.PriorDebit)
        add(TrialBalanceFilter.PriorCredit)
    }
    add(TrialBalanceFilter.TurnoverDebit)
    add(TrialBalanceFilter.TurnoverCredit)
    if (columnCount >= 4) {
        add(TrialBalanceFilter.BalanceDebit)
        add(TrialBalanceFilter.BalanceCredit)
    }
}

/**
 * This uses the same thresholds and order as activeTrialBalanceFilters.
 */
private fun activeTrialBalanceSorts(columnCount: Int): List<TrialBalanceSort> = buildList {
    add(TrialBalanceSort.Account)
    if (columnCount == 8) {
        add(TrialBalanceSort.OpeningDebit)
        add(TrialBalanceSort.OpeningCredit)
    }
    if (columnCount >= 6) {
        add(TrialBalanceSort.PriorDebit)
        add(TrialBalanceSort.PriorCredit)
    }
    add(TrialBalanceSort.TurnoverDebit)
    add(TrialBalanceSort.TurnoverCredit)
    if (columnCount >= 4) {
        add(TrialBalanceSort.BalanceDebit)
        add(TrialBalanceSort.BalanceCredit)
    }
}

/**
 * This must follow the same rule as isExpanded in TrialBalanceTreeNode. It descends only through
 * open rows, so an id in expandedIds under a closed parent is left out. Parents come before their
 * children.
 */
private fun currentExpandedIds(
    roots: List<TrialBalanceItemResponse>,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>
): Set<Long> {
    val out = LinkedHashSet<Long>()
    fun visit(item: TrialBalanceItemResponse) {
        val expandedBySelector = when (selection.levelMode) {
            TrialBalanceLevelMode.ALL -> true
            TrialBalanceLevelMode.UP_TO -> item.level < (selection.level ?: 1) - 1
            TrialBalanceLevelMode.ONLY -> false
        }
        if (item.children.isNotEmpty() && item.id !in collapsedIds && (expandedBySelector || item.id in expandedIds)) {
            out.add(item.id)
            item.children.forEach(::visit)
        }
    }
    roots.forEach(::visit)
    return out
}
