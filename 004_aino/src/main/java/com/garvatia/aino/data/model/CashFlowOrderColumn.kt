/*
 * Sort options for cash flow listings, offered through the OrderColumn interface, with every
 * column in an ascending and a descending form.
 */
package com.garvatia.aino.data.model

enum class CashFlowOrderColumn : OrderColumn {
    /**
     * Each column has an ASC and DESC pair, so keep new columns paired.
     */
    NUMBER_ASC,
    NUMBER_DESC,
    DOCUMENT_NUMBER_ASC,
    DOCUMENT_NUMBER_DESC,
    DATE_ASC,
    DATE_DESC,
    ACCOUNT_ASC,
    ACCOUNT_DESC,
    CONTACT_ASC,
    CONTACT_DESC,
    DESCRIPTION_ASC,
    DESCRIPTION_DESC,
    AMOUNT_PRICE_ASC,
    AMOUNT_PRICE_DESC,
    INVOICE_NUMBER_ASC,
    INVOICE_NUMBER_DESC,
    PROJECT_ASC,
    PROJECT_DESC
}
