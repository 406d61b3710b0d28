/*
 * Columns of the cash balance table: a cash box name, its amount and an actions cell.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Every entry keeps print at false. Only Cash grows into spare width, and Actions is the actions
 * cell and hides its title in the vertical layout.
 */
enum class CashBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    Cash(titleKey = { stringResource(TextKey.cashbox) }, width = 180, increaseWidth = true),
    Amount(titleKey = { stringResource(TextKey.amount) }, width = 140),
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false
    );
}
