/*
 * Describes each column of a cheque table as a TableColumn enum entry with a composable title, a
 * width and two flags. Titles call stringResource, so the lambdas must run inside composition. The
 * only hardcoded title is the "#" for Order.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ReceiveChequeColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Order's title is a literal "#", so it stays the same in every language.
     */
    Order(titleKey = { "#" }, width = 70),
    Number(titleKey = { stringResource(TextKey.number) }, width = 120),
    SayyadNumber(titleKey = { stringResource(TextKey.sayyad_id) }, width = 120),
    Date(titleKey = { stringResource(TextKey.date) }, width = 100),
    AmountPrice(titleKey = { stringResource(TextKey.amount) }, width = 100),
    /**
     * ContactName and Bank are the only entries that set increaseWidth. No entry overrides print,
     * so every column keeps the default of true.
     */
    ContactName(titleKey = { stringResource(TextKey.payer) }, width = 120, increaseWidth = true),
    Bank(titleKey = { stringResource(TextKey.bank) }, width = 120, increaseWidth = true),
    Branch(titleKey = { stringResource(TextKey.branch) }, width = 100),
    Status(titleKey = { stringResource(TextKey.status) }, width = 100),
    RecordDate(titleKey = { stringResource(TextKey.receipt_date) }, width = 100),
    Project(titleKey = { stringResource(TextKey.project) }, width = 80)
}
