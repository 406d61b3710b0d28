/*
 * Sort options for the invoice trade report, with one ascending and one descending constant for
 * each of fourteen columns, exposed through the OrderColumn interface.
 */
package com.garvatia.aino.data.model

enum class InvoiceTradeReportOrderColumn : OrderColumn {
    TYPE_ASC,
    TYPE_DESC,
    DATE_ASC,
    DATE_DESC,
    NUMBER_ASC,
    NUMBER_DESC,
    REFERENCE_ASC,
    REFERENCE_DESC,
    PERSON_ASC,
    PERSON_DESC,
    QUANTITY_ASC,
    QUANTITY_DESC,
    UNIT_ASC,
    UNIT_DESC,
    UNIT_PRICE_ASC,
    UNIT_PRICE_DESC,
    AMOUNT_ASC,
    AMOUNT_DESC,
    DISCOUNT_ASC,
    DISCOUNT_DESC,
    TAX_ASC,
    TAX_DESC,
    TOTAL_AMOUNT_ASC,
    TOTAL_AMOUNT_DESC,
    CHECKOUT_ASC,
    CHECKOUT_DESC,
    REMAINING_ASC,
    REMAINING_DESC,
}
