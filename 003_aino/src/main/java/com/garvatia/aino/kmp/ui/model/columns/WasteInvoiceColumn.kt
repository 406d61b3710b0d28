/*
 * Describes the columns of the waste invoice table: a title, a base width, whether the column may
 * grow, and whether it is printed. Titles are composable lambdas, so stringResource runs inside
 * composition. The sort and filter enums reuse these same lambdas for their labels.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class WasteInvoiceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Select has an empty title and is the only entry with print set to false, so it is left out
     * of printed output.
     */
    Select(
        titleKey = { "" },
        width = 60,
        print = false
    ),
    /**
     * The "#" title is a literal and is not passed through stringResource.
     */
    Order(
        titleKey = { "#" },
        width = 70,
    ),
    DocumentNumber(
        titleKey = { stringResource(TextKey.accounting_journal_entry) },
        width = 100,
    ),
    InvoiceNumber(
        titleKey = { stringResource(TextKey.number) },
        width = 100,
    ),
    Date(
        titleKey = { stringResource(TextKey.date) },
        width = 100,
    ),
    /**
     * Description is the only column with increaseWidth set, and it has the largest base width,
     * 200.
     */
    Description(
        titleKey = { stringResource(TextKey.description) },
        width = 200,
        increaseWidth = true
    ),
    TotalPrice(
        titleKey = { stringResource(TextKey.amount) },
        width = 120,
    ),
    Project(
        titleKey = { stringResource(TextKey.project) },
        width = 80,
    ),
}
