/*
 * Lists the invoice table's columns as enum entries, each giving the TableColumn interface a
 * title, a width and two flags. Titles are @Composable lambdas rather than strings, so
 * stringResource runs only when a caller invokes them inside composition. Unless an entry
 * overrides them, increaseWidth is false and print is true.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class InvoiceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    /**
     * The only entry with print = false, and its title is blank.
     */
    Select(
        titleKey = { "" },
        width = 60,
        print = false
    ),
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
    Reference(
        titleKey = { stringResource(TextKey.reference) },
        width = 100,
    ),
    /**
     * The only entry with increaseWidth = true, and its 200 is the largest base width here.
     */
    ContactName(
        titleKey = { stringResource(TextKey.contact) },
        width = 200,
        increaseWidth = true
    ),
    TotalPrice(
        titleKey = { stringResource(TextKey.amount) },
        width = 120,
    ),
    TotalCheckout(
        titleKey = { stringResource(TextKey.settled) },
        width = 120,
    ),
    Remaining(
        titleKey = { stringResource(TextKey.remaining) },
        width = 120,
    ),
    DueDate(
        titleKey = { stringResource(TextKey.due_date) },
        width = 100,
    ),
    Status(
        titleKey = { stringResource(TextKey.status) },
        width = 100,
    ),
    Project(
        titleKey = { stringResource(TextKey.project) },
        width = 80,
    );
}
