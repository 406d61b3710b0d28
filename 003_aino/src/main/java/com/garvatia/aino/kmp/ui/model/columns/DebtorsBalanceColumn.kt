/*
 * Lists the columns of a debtors balance table, two for data and one for actions, each with a
 * title lambda and a fixed width.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class DebtorsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    /**
     * This is the only column with increaseWidth set. The widths add up to 200 + 140 + 160 = 500.
     */
    Person(
        { stringResource(TextKey.contact) },
        width = 200,
        increaseWidth = true
    ),
    Amount({ stringResource(TextKey.amount) }, width = 140),
    /**
     * Marked as the actions column, with its title hidden in vertical layout. No entry sets print,
     * so every column keeps false.
     */
    Actions({ stringResource(TextKey.operation) }, width = 160, isActions = true, showTitleInVertical = false),
}
