/*
 * Lists the source transaction table columns in declaration order. Each column has a composable
 * localized header, a base width, and flags for widening and printing. SourceTransactionFilter and
 * SourceTransactionSort reuse these header lambdas, so changing a title here also changes their
 * labels.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class SourceTransactionColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * The header is the literal "#", not a localized string, so it looks the same in every
     * language.
     */
    Order(titleKey = { "#" }, width = 60),
    Date(titleKey = { stringResource(TextKey.date) }, width = 120),
    DocumentNumber(titleKey = { stringResource(TextKey.number) }, width = 120),
    /**
     * This is the only column with increaseWidth set, and every column keeps print = true.
     */
    Description(
        titleKey = { stringResource(TextKey.details) },
        width = 230,
        increaseWidth = true
    ),
    Debtor(titleKey = { stringResource(TextKey.debit) }, width = 130),
    Creditor(titleKey = { stringResource(TextKey.credit) }, width = 130),
    Balance(titleKey = { stringResource(TextKey.balance) }, width = 130),
    Diagnosis(titleKey = { stringResource(TextKey.recognition) }, width = 100),
    Reference(titleKey = { stringResource(TextKey.reference) }, width = 120),

}
