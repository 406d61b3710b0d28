/*
 * Defines the columns of the contact table, each with a composable title, a base width and widen
 * and print flags; the filter and sort enums beside it reuse these title lambdas so their labels
 * match the headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ContactOtherColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Title is a fixed symbol rather than a localized string, so it reads the same in every
     * language.
     */
    Order(
        titleKey = { "#" },
        width = 60
    ),
    Date(
        titleKey = { stringResource(TextKey.date) },
        width = 120
    ),
    /**
     * Only entry that sets increaseWidth; every other column keeps the false default.
     */
    Description(
        titleKey = { stringResource(TextKey.details) },
        width = 230,
        increaseWidth = true
    ),
    Debtor(
        titleKey = { stringResource(TextKey.debit) },
        width = 120
    ),
    Creditor(
        titleKey = { stringResource(TextKey.credit) },
        width = 120
    ),
    Balance(
        titleKey = { stringResource(TextKey.balance) },
        width = 120
    ),
    Diagnosis(
        titleKey = { stringResource(TextKey.recognition) },
        width = 90
    );
}
