package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewColumn

@Composable
private fun AccountReviewTable(
    modifier: Modifier,
    report: LazyPagingItems<AccountReviewItemResponse>,
    onAccountClick: (AccountReviewItemResponse) -> Unit,
    onAccountTransactions: (AccountReviewItemResponse) -> Unit,
) {
    // The same entry list drives the headers in Table and the cells of each row, so both follow
    // the enum's declared order.
    val columns = AccountReviewColumn.entries
    Table(
        modifier = modifier,
        columns = columns,
        items = report,
    ) { index, item ->
        // One cell per column of the row
        RowContent {
            columns.forEachIndexed { columnIndex, column ->
                val isLast = columnIndex == columns.lastIndex
                when (column) {
                    AccountReviewColumn.Order -> {
                        // Shows a one-based position: the row at index 0 displays "1".
                        RowColumnTextContent(
                            text = (index + 1).toString(),
                            column = column,
                            textAlign = TextAlign.Center
                        )
                    }

                    AccountReviewColumn.Account -> {
                        // Detail rows show plain text, other rows link to the account
                        if (item.isDetail) {
                            RowColumnTextContent(
                                text = item.name,
                                column = column,
                                textAlign = TextAlign.Start
                            )
                        } else {
                            // The click lambda is remembered per callback and item, so a recycled
                            // row never opens the previous item.
                            RowColumnLinkContent(
                                text = item.name,
                                column = column,
                                onClick = remember(onAccountClick, item) { { onAccountClick(item) } },
                                textAlign = TextAlign.Start
                            )
                        }
                    }

                    AccountReviewColumn.Transactions -> {
                        RowColumnContent(
                            column = column,
                            isLastColumn = isLast
                        ) {
                            // Detail rows still emit an empty cell so the row keeps every column's
                            // width and position.
                            if (!item.isDetail) {
                                CircularButtonItem(
                                    icon = Storage.file(Modules.VOUCHER, "ic_transactions.svg"),
                                    modifier = Modifier,
                                    onClick = remember(onAccountTransactions, item) {
                                        { onAccountTransactions(item) }
                                    },
                                    size = 32.dp,
                                    enabled = remember(item.transactionCount) {
                                        // A zero transaction count disables the button, and the
                                        // result is recomputed only when the count changes.
                                        item.transactionCount > 0
                                    }
                                )
                            }
                        }
                    }

                    else -> {
                        // Every column not matched above is an amount column, read through
                        // valueFor and shown as currency.
                        RowColumnTextContent(
                            text = item.valueFor(column).formatCurrency(),
                            column = column,
                            isLastColumn = isLast,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
