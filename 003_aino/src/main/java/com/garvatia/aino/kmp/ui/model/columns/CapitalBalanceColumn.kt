/*
 * Defines the capital balance table's three columns. None of them sets print or isActions, so this
 * table has no actions column.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class CapitalBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
) : BalanceOperationColumn {
    /**
     * Shareholder is the only column here that sets increaseWidth.
     */
    Shareholder(
        titleKey = { stringResource(TextKey.shareholder) },
        width = 200,
        increaseWidth = true
    ),
    /**
     * Debtor and Creditor share the 140 width and differ only in their title key.
     */
    Debtor(titleKey = { stringResource(TextKey.debit) }, width = 140),
    Creditor(titleKey = { stringResource(TextKey.credit) }, width = 140),
}
