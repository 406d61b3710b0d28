/*
 * Defines the row-number column for balance-operation tables: a literal "#" header, 60 wide, not
 * widened, not printed, with no actions.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

object RowNumberColumn : BalanceOperationColumn {
    override val titleKey: @Composable () -> String = { "#" }
    override val width: Int = 60
    override val increaseWidth: Boolean = false
    override val print: Boolean = false
    override val isActions: Boolean = false
}
