/*
 * Lists the seven columns of the payable-documents balance table in declaration order, each with a
 * composable title, a width and layout flags. The title lambdas call stringResource, so they can
 * be invoked only from composable code.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

internal enum class PayableDocsBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true
) : BalanceOperationColumn {
    /**
     * Bank and Payee are the only entries here with increaseWidth set, while the rest keep the
     * default of false.
     */
    Bank(titleKey = { stringResource(TextKey.bank) }, width = 170, increaseWidth = true),
    Payee(titleKey = { stringResource(TextKey.pay_to) }, width = 170, increaseWidth = true),
    Number(titleKey = { stringResource(TextKey.number) }, width = 140),
    SayyadNumber(titleKey = { stringResource(TextKey.sayyad_id) }, width = 150),
    Amount(titleKey = { stringResource(TextKey.amount) }, width = 140),
    Date(titleKey = { stringResource(TextKey.date) }, width = 150),
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false
    );
}
