/*
 * Defines which account review columns can be sorted. Each entry pairs a column's header title
 * with the data-layer order values for ascending and descending sort. Order and Transactions have
 * no entry here, so this enum offers no sort for them.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * The arguments are positional: the title, then the ascending value, then the descending value.
 * Swapping the last two reverses the sort direction.
 */
enum class AccountReviewSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    Account(
        AccountReviewColumn.Account.titleKey,
        AccountReviewOrderColumn.ACCOUNT_ASC,
        AccountReviewOrderColumn.ACCOUNT_DESC
    ),
    TurnoverDebit(
        AccountReviewColumn.TurnoverDebit.titleKey,
        AccountReviewOrderColumn.TURNOVER_DEBIT_ASC,
        AccountReviewOrderColumn.TURNOVER_DEBIT_DESC
    ),
    TurnoverCredit(
        AccountReviewColumn.TurnoverCredit.titleKey,
        AccountReviewOrderColumn.TURNOVER_CREDIT_ASC,
        AccountReviewOrderColumn.TURNOVER_CREDIT_DESC
    ),
    BalanceDebit(
        AccountReviewColumn.BalanceDebit.titleKey,
        AccountReviewOrderColumn.BALANCE_DEBIT_ASC,
        AccountReviewOrderColumn.BALANCE_DEBIT_DESC
    ),
    BalanceCredit(
        AccountReviewColumn.BalanceCredit.titleKey,
        AccountReviewOrderColumn.BALANCE_CREDIT_ASC,
        AccountReviewOrderColumn.BALANCE_CREDIT_DESC
    ),
}
