/*
 * Columns for an account report printout, each tied to one AccountReportPrintGroup whose id
 * becomes the column's print id; every column is 300 wide.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.AccountReportPrintGroup
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class AccountReportPrintColumn(
    val group: AccountReportPrintGroup,
    override val titleKey: @Composable () -> String,
    override val width: Int
) : TableColumn {
    /**
     * Titles are lambdas, so stringResource runs when a title is read inside composition, not when
     * the enum is created.
     */
    Account(AccountReportPrintGroup.Account, { stringResource(TextKey.account) }, 300),
    Opening(
        AccountReportPrintGroup.Opening,
        { stringResource(TextKey.opening_trial_balance) },
        300
    ),
    Prior(AccountReportPrintGroup.Prior, { stringResource(TextKey.previous_balance) }, 300),
    Turnover(AccountReportPrintGroup.Turnover, { stringResource(TextKey.turnover) }, 300),
    Balance(AccountReportPrintGroup.Balance, { stringResource(TextKey.balance) }, 300);

    /**
     * Read from the group on each access, so columns sharing a group would share a print id; print
     * and increaseWidth are fixed for all entries.
     */
    override val printId: Int get() = group.id
    override val print: Boolean get() = true
    override val increaseWidth: Boolean get() = false
}
