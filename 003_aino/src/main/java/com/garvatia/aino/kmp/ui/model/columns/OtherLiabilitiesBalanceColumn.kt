/*
 * Defines the six columns of the other-liabilities balance table as enum entries. Each entry gives
 * a composable title lookup, a width and layout flags for the BalanceOperationColumn contract. No
 * entry sets print, so all of them keep it false.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

internal enum class OtherLiabilitiesBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true
) : BalanceOperationColumn {
    Account(titleKey = { stringResource(TextKey.account) }, width = 180, increaseWidth = true),
    Detail(titleKey = { stringResource(TextKey.subsidiary) }, width = 170, increaseWidth = true),
    Description(titleKey = { stringResource(TextKey.description) }, width = 200, increaseWidth = true),
    Debtor(titleKey = { stringResource(TextKey.debit) }, width = 140),
    Creditor(titleKey = { stringResource(TextKey.credit) }, width = 140),
    /**
     * This is the only entry marked as the actions column, and it also hides its title in vertical
     * layout.
     */
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false
    );
}
