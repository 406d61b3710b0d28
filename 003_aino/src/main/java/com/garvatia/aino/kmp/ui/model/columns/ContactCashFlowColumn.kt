/*
 * Defines the columns of the contact cash flow table. Each column has a composable title lambda, a
 * width and flags for widening and printing; the filter and sort enums read these title lambdas.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ContactCashFlowColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * The title is empty, and this is the only entry with print set to false; every other entry
     * keeps the default true.
     */
    Select({ "" }, 60, print = false),
    Order({ "#" }, 70),
    Number({ stringResource(TextKey.number) }, 100),
    DocumentNumber({ stringResource(TextKey.accounting_journal_entry) }, 100),
    Date({ stringResource(TextKey.date) }, 100),
    /**
     * The third positional argument is increaseWidth, and Description is the only column that sets
     * it.
     */
    Description({ stringResource(TextKey.details) }, 200, true),
    AmountPrice({ stringResource(TextKey.amount) }, 120),
    Project({ stringResource(TextKey.project) }, 120),
    InvoiceNumber({ stringResource(TextKey.invoice) }, 100)
}
