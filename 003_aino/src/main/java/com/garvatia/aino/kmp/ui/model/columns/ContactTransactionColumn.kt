/*
 * Defines the contact transaction table's columns, each with a composable header title, a width,
 * and flags for widening and printing.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Through these defaults every column is printable and fixed unless an entry overrides them. Only
 * Description sets increaseWidth, and no entry turns print off.
 */
enum class ContactTransactionColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Order's title is the literal "#", so it needs no string resource lookup.
     */
    Order(
        titleKey = { "#" },
        width = 60,
    ),
    Date(
        titleKey = { stringResource(TextKey.date) },
        width = 120,
    ),
    DocumentNumber(
        titleKey = { stringResource(TextKey.number) },
        width = 120,
    ),
    /**
     * The nine widths sum to 1140: 60, 230, 100, three of 120 and three of 130. Description has
     * the largest share and the only increaseWidth flag.
     */
    Description(
        titleKey = { stringResource(TextKey.details) },
        width = 230,
        increaseWidth = true
    ),
    Debtor(
        titleKey = { stringResource(TextKey.debit) },
        width = 130,
    ),
    Creditor(
        titleKey = { stringResource(TextKey.credit) },
        width = 130,
    ),
    Balance(
        titleKey = { stringResource(TextKey.balance) },
        width = 130,
    ),
    Diagnosis(
        titleKey = { stringResource(TextKey.recognition) },
        width = 100,
    ),
    Reference(
        titleKey = { stringResource(TextKey.reference) },
        width = 120,
    );
}
