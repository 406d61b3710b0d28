/*
 * Builds the column, filter and sort definitions for the per-contact invoice summary table.
 * invoiceSummaryByContactColumns is the source list, and the filter and sort builders take that
 * list and copy each field's title lambda out of it through the private column lookup, so each
 * title is defined in one place. Titles are composable lambdas that stay unevaluated and become
 * text only when invoked during composition. Callers must pass a list holding every field the
 * builders look up, or the lookup throws. RowNumber appears only as a column and has no filter or
 * sort entry.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Thirteen columns, in the order the list returns them. The row-number title is the literal "#"
 * rather than a string resource. Every title is wrapped in a lambda, so stringResource runs only
 * when a caller invokes it inside composition, not when this list is built. The third argument is
 * a per-column integer, ranging from 55 for RowNumber up to 220 for Name. Only Name passes a
 * fourth argument, true, and the other columns leave that parameter to the constructor's default.
 */
fun invoiceSummaryByContactColumns(): List<InvoiceSummaryByContactTableColumn> = listOf(
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.RowNumber, { "#" }, 55),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Code, { stringResource(TextKey.code) }, 85),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Category, { stringResource(TextKey.category) }, 180),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Name, { stringResource(TextKey.nickname) }, 220, true),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Mobile, { stringResource(TextKey.mobile) }, 135),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.InvoiceCount, { stringResource(TextKey.count) }, 90),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.FirstInvoice, { stringResource(TextKey.first_invoice) }, 115),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.LastInvoice, { stringResource(TextKey.last_invoice) }, 115),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.TotalAmount, { stringResource(TextKey.total_amount) }, 150),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Paid, { stringResource(TextKey.paid) }, 145),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Remaining, { stringResource(TextKey.remaining) }, 145),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Discount, { stringResource(TextKey.discount) }, 135),
    InvoiceSummaryByContactTableColumn(InvoiceSummaryByContactField.Profit, { stringResource(TextKey.profit) }, 145),
)

/**
 * Needs columns holding each field used below, since lookups go through column. Code's maxLength
 * of 6 and maxNumberValue of 999999 agree: six digits at most. The date filters set no limits.
 */
fun invoiceSummaryByContactFilterOptions(columns: List<InvoiceSummaryByContactTableColumn>) = listOf(
    InvoiceSummaryByContactFilterOption(
        InvoiceSummaryByContactField.Code,
        columns.column(InvoiceSummaryByContactField.Code).titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L)
    ),
    InvoiceSummaryByContactFilterOption(
        InvoiceSummaryByContactField.Category,
        columns.column(InvoiceSummaryByContactField.Category).titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 100
    ),
    InvoiceSummaryByContactFilterOption(
        InvoiceSummaryByContactField.Name,
        columns.column(InvoiceSummaryByContactField.Name).titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    InvoiceSummaryByContactFilterOption(
        InvoiceSummaryByContactField.Mobile,
        columns.column(InvoiceSummaryByContactField.Mobile).titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 20
    ),
    columns.number(InvoiceSummaryByContactField.InvoiceCount, type = FilterFiledType.NUMBER),
    InvoiceSummaryByContactFilterOption(
        InvoiceSummaryByContactField.FirstInvoice,
        columns.column(InvoiceSummaryByContactField.FirstInvoice).titleKey,
        filterType = FilterFiledType.DATE
    ),
    InvoiceSummaryByContactFilterOption(
        InvoiceSummaryByContactField.LastInvoice,
        columns.column(InvoiceSummaryByContactField.LastInvoice).titleKey,
        filterType = FilterFiledType.DATE
    ),
    columns.number(InvoiceSummaryByContactField.TotalAmount),
    columns.number(InvoiceSummaryByContactField.Paid),
    columns.number(InvoiceSummaryByContactField.Remaining),
    columns.number(InvoiceSummaryByContactField.Discount),
    columns.number(InvoiceSummaryByContactField.Profit),
)

/**
 * Twelve options, one for every column except RowNumber. Each option pairs the column's title
 * lambda with that field's ascending and descending order values, so both sort directions are
 * named explicitly rather than derived from one value.
 */
fun invoiceSummaryByContactSortOptions(columns: List<InvoiceSummaryByContactTableColumn>) = listOf(
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Code),
        InvoiceSummaryByContactOrderColumn.CODE_ASC,
        InvoiceSummaryByContactOrderColumn.CODE_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Category),
        InvoiceSummaryByContactOrderColumn.CATEGORY_ASC,
        InvoiceSummaryByContactOrderColumn.CATEGORY_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Name),
        InvoiceSummaryByContactOrderColumn.NAME_ASC,
        InvoiceSummaryByContactOrderColumn.NAME_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Mobile),
        InvoiceSummaryByContactOrderColumn.MOBILE_ASC,
        InvoiceSummaryByContactOrderColumn.MOBILE_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.InvoiceCount),
        InvoiceSummaryByContactOrderColumn.INVOICE_COUNT_ASC,
        InvoiceSummaryByContactOrderColumn.INVOICE_COUNT_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.FirstInvoice),
        InvoiceSummaryByContactOrderColumn.FIRST_INVOICE_ASC,
        InvoiceSummaryByContactOrderColumn.FIRST_INVOICE_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.LastInvoice),
        InvoiceSummaryByContactOrderColumn.LAST_INVOICE_ASC,
        InvoiceSummaryByContactOrderColumn.LAST_INVOICE_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.TotalAmount),
        InvoiceSummaryByContactOrderColumn.TOTAL_AMOUNT_ASC,
        InvoiceSummaryByContactOrderColumn.TOTAL_AMOUNT_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Paid),
        InvoiceSummaryByContactOrderColumn.PAID_ASC,
        InvoiceSummaryByContactOrderColumn.PAID_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Remaining),
        InvoiceSummaryByContactOrderColumn.REMAINING_ASC,
        InvoiceSummaryByContactOrderColumn.REMAINING_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Discount),
        InvoiceSummaryByContactOrderColumn.DISCOUNT_ASC,
        InvoiceSummaryByContactOrderColumn.DISCOUNT_DESC,
    ),
    InvoiceSummaryByContactSortOption(
        columns.title(InvoiceSummaryByContactField.Profit),
        InvoiceSummaryByContactOrderColumn.PROFIT_ASC,
        InvoiceSummaryByContactOrderColumn.PROFIT_DESC,
    ),
)

/**
 * Returns the first column whose field matches, so if a field appears twice the earliest entry
 * wins. If no column matches, first throws NoSuchElementException, which is why both builders need
 * a list containing every field they reference. Each call scans the list from the start.
 */
private fun List<InvoiceSummaryByContactTableColumn>.column(field: InvoiceSummaryByContactField) =
    first { it.field == field }

/**
 * Builds a filter option from only the field, the title and the type. Any length or value limits
 * therefore come from the option's own defaults. The type defaults to PRICE, so TotalAmount, Paid,
 * Remaining, Discount and Profit all get PRICE, while InvoiceCount passes NUMBER explicitly.
 */
private fun List<InvoiceSummaryByContactTableColumn>.number(
    field: InvoiceSummaryByContactField,
    type: FilterFiledType = FilterFiledType.PRICE
) = InvoiceSummaryByContactFilterOption(
    field = field,
    titleKey = column(field).titleKey,
    filterType = type
)

/**
 * Returns the title lambda itself without invoking it. This lets the sort list be built outside
 * composition, with the text resolved later when the lambda is called. It throws like column when
 * the field is missing.
 */
private fun List<InvoiceSummaryByContactTableColumn>.title(field: InvoiceSummaryByContactField): @Composable () -> String =
    column(field).titleKey
