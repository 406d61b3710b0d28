/*
 * Describes the three columns of a petty-cash balance table, giving each a localized title, a
 * width and layout flags; no entry sets print, so it stays false for all.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class PettyCashBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    PettyCash(
        titleKey = { stringResource(TextKey.petty_cash) },
        width = 180,
        increaseWidth = true,
        showTitleInVertical = true,
    ),
    /**
     * Width works out to 140, twenty less than Actions.
     */
    Amount(
        titleKey = { stringResource(TextKey.amount) },
        width = 160 - 20,
        showTitleInVertical = true,
    ),
    /**
     * Flagged as the action column and hides its title in vertical layout, unlike the two data
     * columns.
     */
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false,
    ),
}
