/*
 * Describes the creditors balance table's columns: each has a title lambda that resolves localized
 * text during composition, a base width, and layout flags. No column here sets print, so none of
 * them is marked for printing.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class CreditorsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true
) : BalanceOperationColumn {
    /**
     * Person is the only column that passes increaseWidth, given as the third positional argument.
     */
    Person({ stringResource(TextKey.contact) }, 200, true),
    Amount({ stringResource(TextKey.amount) }, 140),
    /**
     * Named arguments skip increaseWidth and print, so both stay false for Actions.
     */
    Actions({ stringResource(TextKey.operation) }, 160, isActions = true, showTitleInVertical = false);
}
