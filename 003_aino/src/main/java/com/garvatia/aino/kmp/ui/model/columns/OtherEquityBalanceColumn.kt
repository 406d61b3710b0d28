/*
 * Defines the columns of the other equity balance table as BalanceOperationColumn entries, each
 * with a localized title, a base width and layout flags.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class OtherEquityBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {

    /**
     * Only the three text columns pass true for increaseWidth. The six widths add up to 990.
     */
    Account({ stringResource(TextKey.account) }, 180, true, showTitleInVertical = true),
    Detail({ stringResource(TextKey.subsidiary) }, 170, true, showTitleInVertical = true),
    Description({ stringResource(TextKey.description) }, 200, true, showTitleInVertical = true),
    Debtor({ stringResource(TextKey.debit) }, 140, showTitleInVertical = true),
    Creditor({ stringResource(TextKey.credit) }, 140, showTitleInVertical = true),
    /**
     * This is the only column flagged isActions and the only one whose title is hidden in vertical
     * layout. Every entry leaves print at false.
     */
    Actions({ stringResource(TextKey.operation) }, 160, isActions = true, showTitleInVertical = false),
    ;
}
