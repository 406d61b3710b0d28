/*
 * Defines the columns of a table. Each column has a label built inside composition, a base width
 * and two flags. Only Description sets increaseWidth, and every entry keeps print at true.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProductOtherColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * The order column's label is a fixed symbol, so it needs no string lookup.
     */
    Order(
        { "#" },
        60
    ),
    Date(
        { stringResource(TextKey.date) },
        120
    ),
    Description(
        { stringResource(TextKey.details) },
        230,
        true
    ),
    Debtor(
        { stringResource(TextKey.debit) },
        120
    ),
    Creditor(
        { stringResource(TextKey.credit) },
        120
    ),
    Balance(
        { stringResource(TextKey.balance) },
        120
    ),
    Diagnosis(
        { stringResource(TextKey.recognition) },
        90
    ),
    Amount(
        { stringResource(TextKey.quantity) },
        120
    )
}
