/*
 * Describes the columns of the payment cheque table. Each constant carries a composable that
 * produces its header text, a width, and flags for widening and printing, all exposed through
 * TableColumn.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class PaymentChequeColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * The header is the literal "#", so unlike the other titles it is not looked up through
     * stringResource.
     */
    Order(
        titleKey = { "#" },
        width = 70
    ),
    Number(
        titleKey = { stringResource(TextKey.number) },
        width = 120
    ),
    SayyadNumber(
        titleKey = { stringResource(TextKey.sayyad_id) },
        width = 120
    ),
    Date(
        titleKey = { stringResource(TextKey.date) },
        width = 100
    ),
    AmountPrice(
        titleKey = { stringResource(TextKey.amount) },
        width = 120
    ),
    /**
     * ContactName and Bank are the only entries that set increaseWidth. No entry overrides print,
     * so every column keeps the default of true.
     */
    ContactName(
        titleKey = { stringResource(TextKey.pay_to) },
        width = 150,
        increaseWidth = true
    ),
    Bank(
        titleKey = { stringResource(TextKey.bank) },
        width = 150,
        increaseWidth = true
    ),
    Status(
        titleKey = { stringResource(TextKey.status) },
        width = 100
    ),
    RecordDate(
        titleKey = { stringResource(TextKey.payment_date) },
        width = 100
    ),
    Project(
        titleKey = { stringResource(TextKey.project) },
        width = 80
    );
}
