package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowColumnTreeContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState

/**
 * Lays out one cell per entry in columns, in list order, for both the item rows and the footer, so
 * headers, rows and totals line up.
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
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit,
) {
    Table(
        modifier = modifier,
        items = report,
        // Totals row: a label under the account column, sums under the amount columns.
        footer = {
            columns.forEachIndexed { index, column ->
                val text = when (column) {
                    TrialBalanceColumn.Account -> stringResource(TextKey.Total)
                    // The transactions column has no total, but it still gets an empty cell so the
                    // footer cells stay in line with the row cells.
                    TrialBalanceColumn.Transactions -> ""
                    else -> totals.valueFor(column).toTableMoneyText()
                }
                RowColumnTextContent(
                    text = text,
                    align = if (column == TrialBalanceColumn.Account) TextAlign.Center else TextAlign.Center,
                    columnSetting = column,
                    lastItem = index == columns.lastIndex,
                )
            }
        },
    ) { item ->
        TrialBalanceTreeNode(
            item,
            columns,
            selection,
            expandedIds,
            collapsedIds,
            onExpandAccount,
            onCollapseAccounts,
            onAccountTransactions,
        )
    }
}

@Composable
private fun TrialBalanceTreeNode(
    item: TrialBalanceItemResponse,
    columns: List<TrialBalanceColumn>,
    selection: TrialBalanceSelectionState,
    expandedIds: Set<Long>,
    collapsedIds: Set<Long>,
    onExpandAccount: (Long) -> Unit,
    onCollapseAccounts: (Set<Long>) -> Unit,
    onAccountTransactions: (TrialBalanceItemResponse) -> Unit,
) {
    // hasMore lets a row offer a toggle before its children are loaded, so an account whose items
    // list is still empty can still be expanded.
    val hasChildren = item.hasMore || item.items.isNotEmpty()
    // A row counts as expanded only while its id is in expandedIds and not in collapsedIds, so a
    // collapsed id overrides an expanded one.
    val isExpanded = item.id in expandedIds && item.id !in collapsedIds
    RowContent {
        columns.forEachIndexed { index, column ->
            val lastItem = index == columns.lastIndex
            when (column) {
                // The name click works even on leaf rows, which get no toggle.
                TrialBalanceColumn.Account -> RowColumnTreeContent(
                    text = item.name,
                    level = item.level,
                    hasChildren = hasChildren,
                    isExpanded = isExpanded,
                    // Only rows with children get a toggle; collapsing also collapses the expanded subtree.
                    onExpandToggle = if (hasChildren) {
                        {
                            if (isExpanded) {
                                // The whole set goes out in one callback, so the caller can update
                                // its state once rather than once per descendant.
                                val collapsibleIds = item.expandableSubtreeIds()
                                onCollapseAccounts(collapsibleIds)
                            } else {
                                // Expanding passes only this row's id; descendants keep their own
                                // expanded state.
                                onExpandAccount(item.id)
                            }
                        }
                    } else {
                        null
                    },
                    onTextClick = { onAccountTransactions(item) },
                    columnSetting = column,
                    lastItem = lastItem,
                )

                TrialBalanceColumn.Transactions -> RowColumnContent(
                    columnSetting = column,
                    lastItem = lastItem,
                ) {
                    // The icon opens the same transactions view as clicking the account name.
                    IconButton(
                        onClick = { onAccountTransactions(item) },
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Rounded.ReceiptLong,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }

                else -> RowColumnTextContent(
                    text = item.valueFor(column).toTableMoneyText(),
                    align = TextAlign.Center,
                    columnSetting = column,
                    lastItem = lastItem,
                )
            }
        }
    }
}
