/*
 * Describes the columns of the transfer table, each pairing a composable title lambda with a fixed
 * width and the print and increaseWidth flags required by TableColumn. Titles are lambdas so that
 * stringResource runs inside composition, and the transfer filter and sort enums reuse these same
 * lambdas.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class TransferColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * Select has a blank title and is the only entry with print set to false; every other entry
     * keeps the default of true.
     */
    Select(titleKey = { "" }, width = 60, print = false),
    Order(titleKey = { "#" }, width = 70),
    Number(titleKey = { stringResource(TextKey.number) }, width = 100),
    DocumentNumber(titleKey = { stringResource(TextKey.accounting_journal_entry) }, width = 100),
    Date(titleKey = { stringResource(TextKey.date) }, width = 100),
    /**
     * Description is the only entry with increaseWidth set to true, and at 200 it is also the
     * widest column.
     */
    Description(titleKey = { stringResource(TextKey.description) }, width = 200, increaseWidth = true),
    From(titleKey = { stringResource(TextKey.origin) }, width = 120),
    ReferenceFrom(titleKey = { stringResource(TextKey.reference) }, width = 100),
    To(titleKey = { stringResource(TextKey.destination) }, width = 120),
    ReferenceTo(titleKey = { stringResource(TextKey.reference) }, width = 100),
    AmountPrice(titleKey = { stringResource(TextKey.amount) }, width = 120),
    Project(titleKey = { stringResource(TextKey.project) }, width = 80)
}
