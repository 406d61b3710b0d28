/*
 * Lists the sort options for invoice listings as an OrderColumn, with an ascending and a
 * descending constant for each field: 22 constants covering 11 fields.
 */
package com.garvatia.aino.data.model

enum class InvoiceOrderColumn : OrderColumn {
    DOCUMENT_NUMBER_ASC,
    DOCUMENT_NUMBER_DESC,
    INVOICE_NUMBER_ASC,
    INVOICE_NUMBER_DESC,
    DATE_ASC,
    DATE_DESC,
    REFERENCE_ASC,
    REFERENCE_DESC,
    CONTACT_NAME_ASC,
    CONTACT_NAME_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    TOTAL_PRICE_ASC,
    TOTAL_PRICE_DESC,
    TOTAL_CHECKOUT_ASC,
    TOTAL_CHECKOUT_DESC,
    REMAINING_ASC,
    REMAINING_DESC,
    DUE_DATE_ASC,
    DUE_DATE_DESC,
    PROJECT_ASC,
    PROJECT_DESC,
}
