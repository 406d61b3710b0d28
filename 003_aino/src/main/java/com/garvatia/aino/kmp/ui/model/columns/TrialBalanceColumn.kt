/*
 * Defines the trial balance table's columns and picks which of them to show for a given column
 * count. Each column has a composable title, a width, a flag for whether it grows, a print flag
 * and a print id. trialBalanceColumns and trialBalanceExcludedPrintColumnIds take the same count:
 * the first decides the columns shown on screen, and the second decides which print groups to
 * leave out.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.AccountReportPrintGroup
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class TrialBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
    override val printId: Int? = null,
) : TableColumn {
    /**
     * Only Account passes true for increaseWidth. Its printId is 0, and the amount columns take 1
     * to 8 in declaration order.
     */
    Account({ stringResource(TextKey.account) }, 300, true, printId = 0),

    OpeningDebit(
        { "${stringResource(TextKey.opening_trial_balance)} - ${stringResource(TextKey.debit)}" },
        150,
        printId = 1,
    ),
    OpeningCredit(
        { "${stringResource(TextKey.opening_trial_balance)} - ${stringResource(TextKey.credit)}" },
        150,
        printId = 2,
    ),

    PriorDebit({ "${stringResource(TextKey.previous_balance)} - ${stringResource(TextKey.debit)}" },
        150,
        printId = 3,
    ),
    PriorCredit(
        { "${stringResource(TextKey.previous_balance)} - ${stringResource(TextKey.credit)}" },
        150,
        printId = 4,
    ),

    TurnoverDebit({ "${stringResource(TextKey.turnover)} - ${stringResource(TextKey.debit)}" },
        150,
        printId = 5,
    ),
    TurnoverCredit(
        { "${stringResource(TextKey.turnover)} - ${stringResource(TextKey.credit)}" },
        150,
        printId = 6,
    ),

    BalanceDebit({ "${stringResource(TextKey.balance)} - ${stringResource(TextKey.debit)}" },
        150,
        printId = 7,
    ),
    BalanceCredit(
        { "${stringResource(TextKey.balance)} - ${stringResource(TextKey.credit)}" },
        150,
        printId = 8,
    ),
    /**
     * This has no printId and has print set to false, so it is the one column left out of printed
     * output.
     */
    Transactions({ stringResource(TextKey.view_transactions) }, 82, print = false),
    ;

    /**
     * Restates the interface default unchanged.
     */
    override val showTitleInVertical: Boolean
        get() = super.showTitleInVertical
}

/**
 * Account, the turnover pair and Transactions are always added. The balance pair is added from 4
 * up, the prior pair from 6 up, and the opening pair only at exactly 8. For example, 6 or 7 gives
 * Account, prior, turnover, balance and Transactions, which is eight entries. A count of 3 or less
 * gives just Account, turnover and Transactions.
 */
fun trialBalanceColumns(columnCount: Int): List<TrialBalanceColumn> = buildList {
    add(TrialBalanceColumn.Account)

    // This is an exact match, so a count above 8 drops the opening pair but keeps the prior and
    // balance pairs.
    if (columnCount == 8) {
        add(TrialBalanceColumn.OpeningDebit)
        add(TrialBalanceColumn.OpeningCredit)
    }
    if (columnCount >= 6) {
        add(TrialBalanceColumn.PriorDebit)
        add(TrialBalanceColumn.PriorCredit)
    }
    add(TrialBalanceColumn.TurnoverDebit)
    add(TrialBalanceColumn.TurnoverCredit)
    if (columnCount >= 4) {
        add(TrialBalanceColumn.BalanceDebit)
        add(TrialBalanceColumn.BalanceCredit)
    }
    add(TrialBalanceColumn.Transactions)
}

/**
 * Removes the groups that AccountReportPrintGroup.trialBalance(columnCount) returns from all
 * entries, then collects the remaining ids. The result names what to leave out, not what to keep.
 */
fun trialBalanceExcludedPrintColumnIds(columnCount: Int): Set<Int> =
    AccountReportPrintGroup.entries.minus(AccountReportPrintGroup.trialBalance(columnCount).toSet())
        .map { it.id }
        .toSet()
