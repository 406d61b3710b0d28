/*
 * Defines the account review table's columns, each with a header title, a width, and flags for
 * widening and printing. The filter and sort enums reuse these title lambdas, so their labels
 * match the headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Titles are composable lambdas, so the localized text is looked up during composition rather than
 * when the enum is created.
 */
enum class AccountReviewColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    Order(titleKey = { "#" }, width = 60),
    /**
     * This is the only column that is allowed to widen.
     */
    Account(titleKey = { TextKey.account.stringResource() }, width = 300, increaseWidth = true),
    TurnoverDebit(titleKey = { "${TextKey.turnover.stringResource()} - ${TextKey.debit.stringResource()}" }, width = 160),
    TurnoverCredit(titleKey = { "${TextKey.turnover.stringResource()} - ${TextKey.credit.stringResource()}" }, width = 160),
    BalanceDebit(titleKey = { "${TextKey.balance.stringResource()} - ${TextKey.debit.stringResource()}" }, width = 160),
    BalanceCredit(titleKey = { "${TextKey.balance.stringResource()} - ${TextKey.credit.stringResource()}" }, width = 160),
    /**
     * This is the only column left out of printing.
     */
    Transactions(titleKey = { TextKey.view_transactions.stringResource() }, width = 82, print = false),
}
