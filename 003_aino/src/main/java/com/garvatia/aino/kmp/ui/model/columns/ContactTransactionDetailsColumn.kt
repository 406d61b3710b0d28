/*
 * Defines the columns of the contact transaction details table as enum entries. Each entry carries
 * a composable title lambda, a width, and two flags; the widths add up to 1350 across the eleven
 * entries.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ContactTransactionDetailsColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Order shows a fixed "#" heading instead of a localized text key, so its title is the same in
     * every language.
     */
    Order({ "#" }, 60),
    Date({ TextKey.date.stringResource() }, 120),
    DocumentNumber({ TextKey.number.stringResource() }, 120),
    /**
     * Description is the only entry with increaseWidth set. Every entry keeps the default print =
     * true.
     */
    Description({ TextKey.details.stringResource() }, 230, increaseWidth = true),
    Reference({ TextKey.reference.stringResource() }, 100),
    Quantity({ TextKey.quantity.stringResource() }, 100),
    UnitPrice({ TextKey.unit_amount.stringResource() }, 130),
    Debtor({ TextKey.debit.stringResource() }, 130),
    Creditor({ TextKey.credit.stringResource() }, 130),
    Balance({ TextKey.balance.stringResource() }, 130),
    Diagnosis({ TextKey.recognition.stringResource() }, 100)
}
