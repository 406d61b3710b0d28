/*
 * Twelve OrderColumn values, an ascending and a descending one for each of six sort keys.
 */
package com.garvatia.aino.data.model

enum class ProductCustomerVendorOrderColumn : OrderColumn {
    ACCOUNTING_CODE_ASC,
    ACCOUNTING_CODE_DESC,
    NAME_ASC,
    NAME_DESC,
    PURCHASE_AMOUNT_ASC,
    PURCHASE_AMOUNT_DESC,
    SALE_AMOUNT_ASC,
    SALE_AMOUNT_DESC,
    PURCHASE_TOTAL_ASC,
    PURCHASE_TOTAL_DESC,
    SALE_TOTAL_ASC,
    SALE_TOTAL_DESC
}
