package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Widths are fixed per column. The third argument, increaseWidth, is true only for Payer and
 * Branch.
 */
enum class ReceivableDocsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {
    Payer({ stringResource(TextKey.Payer) }, 170, true),
    Number({ stringResource(TextKey.Number) }, 140),
    SayyadNumber({ stringResource(TextKey.Sayyad_id) }, 150),
    Amount({ stringResource(TextKey.Amount) }, 140),
    Bank({ stringResource(TextKey.Bank) }, 180),
    Branch({ stringResource(TextKey.Branch) }, 150, true),
    Date({ stringResource(TextKey.Date) }, 150),
    /**
     * Marked as the actions column, with its title hidden in vertical layout. Like every entry,
     * print stays false.
     */
    Actions({ stringResource(TextKey.Operation) }, 160, isActions = true, showTitleInVertical = false),
}
