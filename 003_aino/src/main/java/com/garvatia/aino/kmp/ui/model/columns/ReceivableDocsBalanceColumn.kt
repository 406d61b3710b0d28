/*
 * Defines the columns of the receivable documents balance table, each with a localized title and a
 * base width. Flags mark widening, printing and the actions column.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ReceivableDocsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    /**
     * The third argument turns on `increaseWidth`, for `Branch` too, so these columns may grow
     * past their base width.
     */
    Payer({ stringResource(TextKey.payer) }, 170, true),
    Number({ stringResource(TextKey.number) }, 140),
    SayyadNumber({ stringResource(TextKey.sayyad_id) }, 150),
    Amount({ stringResource(TextKey.amount) }, 140),
    Bank({ stringResource(TextKey.bank) }, 180),
    Branch({ stringResource(TextKey.branch) }, 150, true),
    Date({ stringResource(TextKey.date) }, 150),
    /**
     * The actions column is flagged with `isActions`, and `showTitleInVertical = false` hides its
     * title in vertical layout.
     */
    Actions({ stringResource(TextKey.operation) }, 160, isActions = true, showTitleInVertical = false),
}
