/*
 * Maps each sortable trial balance column to its header title and to the ascending and descending
 * order values for that column. Titles are the same lambdas as the matching TrialBalanceColumn
 * entries, so a sort option and its column header show the same text.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Each entry lists the ASC constant before the DESC one, in constructor order. Both must name the
 * same field, or switching direction would sort by a different column.
 */
enum class TrialBalanceSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * A new sortable column needs a TrialBalanceColumn entry for its title and both order
     * constants from TrialBalanceOrderColumn.
     */
    Account(TrialBalanceColumn.Account.titleKey, TrialBalanceOrderColumn.ACCOUNT_ASC, TrialBalanceOrderColumn.ACCOUNT_DESC),
    OpeningDebit(TrialBalanceColumn.OpeningDebit.titleKey, TrialBalanceOrderColumn.OPENING_DEBIT_ASC, TrialBalanceOrderColumn.OPENING_DEBIT_DESC),
    OpeningCredit(TrialBalanceColumn.OpeningCredit.titleKey, TrialBalanceOrderColumn.OPENING_CREDIT_ASC, TrialBalanceOrderColumn.OPENING_CREDIT_DESC),
    PriorDebit(TrialBalanceColumn.PriorDebit.titleKey, TrialBalanceOrderColumn.PRIOR_DEBIT_ASC, TrialBalanceOrderColumn.PRIOR_DEBIT_DESC),
    PriorCredit(TrialBalanceColumn.PriorCredit.titleKey, TrialBalanceOrderColumn.PRIOR_CREDIT_ASC, TrialBalanceOrderColumn.PRIOR_CREDIT_DESC),
    TurnoverDebit(TrialBalanceColumn.TurnoverDebit.titleKey, TrialBalanceOrderColumn.TURNOVER_DEBIT_ASC, TrialBalanceOrderColumn.TURNOVER_DEBIT_DESC),
    TurnoverCredit(TrialBalanceColumn.TurnoverCredit.titleKey, TrialBalanceOrderColumn.TURNOVER_CREDIT_ASC, TrialBalanceOrderColumn.TURNOVER_CREDIT_DESC),
    BalanceDebit(TrialBalanceColumn.BalanceDebit.titleKey, TrialBalanceOrderColumn.BALANCE_DEBIT_ASC, TrialBalanceOrderColumn.BALANCE_DEBIT_DESC),
    BalanceCredit(TrialBalanceColumn.BalanceCredit.titleKey, TrialBalanceOrderColumn.BALANCE_CREDIT_ASC, TrialBalanceOrderColumn.BALANCE_CREDIT_DESC),
}
