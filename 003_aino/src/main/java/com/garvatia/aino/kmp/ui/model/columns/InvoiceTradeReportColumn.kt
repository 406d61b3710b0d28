/*
 * Builds the column layout, filter options and sort options for an invoice trade report table,
 * where the sales or purchases type changes a few titles and filter choices. The column list is
 * built first. The filter and sort builders take that list and reuse each column's titleKey
 * lambda, so the header, filter and sort labels for a field all come from one place. Every lookup
 * goes through findColumn, which relies on first, so each field those builders ask for must be in
 * the passed list or the call throws NoSuchElementException.
 */
package com.garvatia.aino.kmp.ui.model.columns

import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Returns fifteen columns in display order. The first is a row-number column whose title is the
 * literal "#" rather than a resource. Titles are lambdas, so stringResource runs each time a title
 * is read, not when the list is built. The widths are fixed numbers that sum to 1975
 * (60+165+115+…+145), and only Person sets increaseWidth.
 */
fun invoiceTradeReportColumns(reportType: InvoiceTradeReportType) = listOf(
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.RowNumber,
        titleKey = { "#" },
        width = 60
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Type,
        titleKey = { stringResource(TextKey.type) },
        width = 165
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Date,
        titleKey = { stringResource(TextKey.date) },
        width = 115
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Number,
        titleKey = { stringResource(TextKey.number) },
        width = 100
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Reference,
        titleKey = { stringResource(TextKey.reference) },
        width = 115
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Person,
        titleKey = { stringResource(TextKey.person) },
        width = 210,
        increaseWidth = true
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Quantity,
        titleKey = { stringResource(TextKey.quantity) },
        width = 110
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Unit,
        titleKey = { stringResource(TextKey.unit) },
        width = 100
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.UnitPrice,
        titleKey = { stringResource(TextKey.unit_price) },
        width = 140
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Amount,
        titleKey = { stringResource(TextKey.amount) },
        width = 145
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Discount,
        titleKey = { stringResource(TextKey.discount) },
        width = 135
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Tax,
        titleKey = { stringResource(TextKey.tax) },
        width = 135
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.TotalAmount,
        titleKey = { stringResource(TextKey.total_amount) },
        width = 150
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Checkout,
        titleKey = {
            stringResource(
                when (reportType) {
                    // The Checkout title depends on the report type captured by the lambda: sales
                    // show the received text and purchases the paid text. This when is used as an
                    // expression and has no else branch, so it compiles only while these two cases
                    // cover every InvoiceTradeReportType.
                    InvoiceTradeReportType.SALES -> TextKey.received
                    InvoiceTradeReportType.PURCHASES -> TextKey.paid
                }
            )
        },
        width = 150
    ),
    InvoiceTradeTableColumn(
        field = InvoiceTradeReportField.Remaining,
        titleKey = { stringResource(TextKey.remaining) },
        width = 145
    )
)

/**
 * Produces fourteen filter options, one for every column except RowNumber. Type is a list choice,
 * Date a date filter, and Number a number limited to 12 characters with a maximum of twelve nines,
 * so the length and value limits agree. The columns argument should come from
 * invoiceTradeReportColumns for the same reportType, or the Checkout label will not match the type
 * list.
 */
fun invoiceTradeFilterOptions(
    columns: List<InvoiceTradeTableColumn>,
    reportType: InvoiceTradeReportType
) = listOf(
    InvoiceTradeFilterOption(
        field = InvoiceTradeReportField.Type,
        titleKey = columns.findColumn(InvoiceTradeReportField.Type).titleKey,
        list = when (reportType) {
            // Each report type offers ALL followed by its own two transaction kinds. Every entry
            // is cast to FilterListType, and toMutableList builds a new mutable list on each call.
            InvoiceTradeReportType.SALES -> listOf(
                InvoiceTradeTypeFilter.ALL,
                InvoiceTradeTypeFilter.SALE,
                InvoiceTradeTypeFilter.RETURN_FROM_SALE
            )

            InvoiceTradeReportType.PURCHASES -> listOf(
                InvoiceTradeTypeFilter.ALL,
                InvoiceTradeTypeFilter.PURCHASE,
                InvoiceTradeTypeFilter.RETURN_FROM_PURCHASE
            )
        }.map { it as FilterListType }.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    InvoiceTradeFilterOption(
        field = InvoiceTradeReportField.Date,
        titleKey = columns.findColumn(InvoiceTradeReportField.Date).titleKey,
        filterType = FilterFiledType.DATE
    ),
    InvoiceTradeFilterOption(
        field = InvoiceTradeReportField.Number,
        titleKey = columns.findColumn(InvoiceTradeReportField.Number).titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 12,
        maxNumberValue = Decimal.of(999999999999L)
    ),
    columns.findColumn(InvoiceTradeReportField.Reference).textOption(50),
    columns.findColumn(InvoiceTradeReportField.Person).textOption(200),
    columns.findColumn(InvoiceTradeReportField.Quantity).numberOption(
        type = FilterFiledType.DECIMAL_NUMBER
    ),
    columns.findColumn(InvoiceTradeReportField.Unit).textOption(50),
    columns.findColumn(InvoiceTradeReportField.UnitPrice).numberOption(),
    columns.findColumn(InvoiceTradeReportField.Amount).numberOption(),
    columns.findColumn(InvoiceTradeReportField.Discount).numberOption(),
    columns.findColumn(InvoiceTradeReportField.Tax).numberOption(),
    columns.findColumn(InvoiceTradeReportField.TotalAmount).numberOption(),
    columns.findColumn(InvoiceTradeReportField.Checkout).numberOption(),
    columns.findColumn(InvoiceTradeReportField.Remaining).numberOption()
)

/**
 * Produces fourteen sort options for the same fields as the filters, again without RowNumber. Each
 * one pairs a column title with the ascending and descending order constants for that field.
 */
fun invoiceTradeSortOptions(columns: List<InvoiceTradeTableColumn>) = listOf(
    columns.sortOption(
        field = InvoiceTradeReportField.Type,
        ascColumn = InvoiceTradeReportOrderColumn.TYPE_ASC,
        descColumn = InvoiceTradeReportOrderColumn.TYPE_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Date,
        ascColumn = InvoiceTradeReportOrderColumn.DATE_ASC,
        descColumn = InvoiceTradeReportOrderColumn.DATE_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Number,
        ascColumn = InvoiceTradeReportOrderColumn.NUMBER_ASC,
        descColumn = InvoiceTradeReportOrderColumn.NUMBER_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Reference,
        ascColumn = InvoiceTradeReportOrderColumn.REFERENCE_ASC,
        descColumn = InvoiceTradeReportOrderColumn.REFERENCE_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Person,
        ascColumn = InvoiceTradeReportOrderColumn.PERSON_ASC,
        descColumn = InvoiceTradeReportOrderColumn.PERSON_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Quantity,
        ascColumn = InvoiceTradeReportOrderColumn.QUANTITY_ASC,
        descColumn = InvoiceTradeReportOrderColumn.QUANTITY_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Unit,
        ascColumn = InvoiceTradeReportOrderColumn.UNIT_ASC,
        descColumn = InvoiceTradeReportOrderColumn.UNIT_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.UnitPrice,
        ascColumn = InvoiceTradeReportOrderColumn.UNIT_PRICE_ASC,
        descColumn = InvoiceTradeReportOrderColumn.UNIT_PRICE_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Amount,
        ascColumn = InvoiceTradeReportOrderColumn.AMOUNT_ASC,
        descColumn = InvoiceTradeReportOrderColumn.AMOUNT_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Discount,
        ascColumn = InvoiceTradeReportOrderColumn.DISCOUNT_ASC,
        descColumn = InvoiceTradeReportOrderColumn.DISCOUNT_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Tax,
        ascColumn = InvoiceTradeReportOrderColumn.TAX_ASC,
        descColumn = InvoiceTradeReportOrderColumn.TAX_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.TotalAmount,
        ascColumn = InvoiceTradeReportOrderColumn.TOTAL_AMOUNT_ASC,
        descColumn = InvoiceTradeReportOrderColumn.TOTAL_AMOUNT_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Checkout,
        ascColumn = InvoiceTradeReportOrderColumn.CHECKOUT_ASC,
        descColumn = InvoiceTradeReportOrderColumn.CHECKOUT_DESC
    ),
    columns.sortOption(
        field = InvoiceTradeReportField.Remaining,
        ascColumn = InvoiceTradeReportOrderColumn.REMAINING_ASC,
        descColumn = InvoiceTradeReportOrderColumn.REMAINING_DESC
    )
)

/**
 * Creates a text filter that keeps the column's field and title, with maxLength as its only limit.
 * Callers pass 50 for Reference and Unit and 200 for Person.
 */
private fun InvoiceTradeTableColumn.textOption(maxLength: Int) = InvoiceTradeFilterOption(
    field = field,
    titleKey = titleKey,
    filterType = FilterFiledType.TEXT,
    maxLength = maxLength
)

/**
 * Creates a numeric filter that defaults to the PRICE kind; only Quantity overrides it with
 * DECIMAL_NUMBER. Unlike the Number filter, these options set no length or maximum value.
 */
private fun InvoiceTradeTableColumn.numberOption(
    type: FilterFiledType = FilterFiledType.PRICE
) = InvoiceTradeFilterOption(
    field = field,
    titleKey = titleKey,
    filterType = type
)

/**
 * Scans the list in order and returns the first column whose field matches, so with duplicate
 * fields the earliest one wins. An absent field throws NoSuchElementException rather than
 * returning null.
 */
private fun List<InvoiceTradeTableColumn>.findColumn(field: InvoiceTradeReportField) =
    first { it.field == field }

/**
 * Keeps only the column's title lambda together with the two order constants; the field itself is
 * not stored in the sort option.
 */
private fun List<InvoiceTradeTableColumn>.sortOption(
    field: InvoiceTradeReportField,
    ascColumn: InvoiceTradeReportOrderColumn,
    descColumn: InvoiceTradeReportOrderColumn
) = InvoiceTradeSortOption(
    titleKey = findColumn(field).titleKey,
    sortASC = ascColumn,
    sortDESC = descColumn
)
