/*
 * Describes the columns of the legal reserve and retained earnings balance table through
 * BalanceOperationColumn. Here print defaults to false, unlike LedgerReportColumn.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class LegalReserveRetainedEarningsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    /**
     * Account is the only entry that sets increaseWidth to true.
     */
    Account({ stringResource(TextKey.account) }, 200, increaseWidth = true),
    Debtor({ stringResource(TextKey.debit) }, 140),
    Creditor({ stringResource(TextKey.credit) }, 140),
    /**
     * Actions is the only entry with isActions set to true and showTitleInVertical set to false.
     */
    Actions({ stringResource(TextKey.operation) }, 160, isActions = true, showTitleInVertical = false),
}
