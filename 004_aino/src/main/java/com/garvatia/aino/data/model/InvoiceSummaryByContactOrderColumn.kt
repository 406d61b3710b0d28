/*
 * Enumerates the sort orders for the contact invoice summary, each sortable field with one
 * ascending and one descending constant.
 */
package com.garvatia.aino.data.model

/**
 * Implementing OrderColumn lets any of these 24 constants go where that interface is expected.
 */
enum class InvoiceSummaryByContactOrderColumn: OrderColumn {
    CODE_ASC,
    CODE_DESC,
    CATEGORY_ASC,
    CATEGORY_DESC,
    NAME_ASC,
    NAME_DESC,
    MOBILE_ASC,
    MOBILE_DESC,
    INVOICE_COUNT_ASC,
    INVOICE_COUNT_DESC,
    FIRST_INVOICE_ASC,
    FIRST_INVOICE_DESC,
    LAST_INVOICE_ASC,
    LAST_INVOICE_DESC,
    TOTAL_AMOUNT_ASC,
    TOTAL_AMOUNT_DESC,
    PAID_ASC,
    PAID_DESC,
    REMAINING_ASC,
    REMAINING_DESC,
    DISCOUNT_ASC,
    DISCOUNT_DESC,
    PROFIT_ASC,
    PROFIT_DESC
}
