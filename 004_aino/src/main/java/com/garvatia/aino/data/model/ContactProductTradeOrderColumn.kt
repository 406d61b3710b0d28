/*
 * Seven sortable fields each get an ascending and a descending constant, and all fourteen are
 * exposed through the OrderColumn interface.
 */
package com.garvatia.aino.data.model

enum class ContactProductTradeOrderColumn : OrderColumn {
    ACCOUNTING_CODE_ASC, ACCOUNTING_CODE_DESC,
    CATEGORY_ASC, CATEGORY_DESC,
    PRODUCT_ASC, PRODUCT_DESC,
    PURCHASE_AMOUNT_ASC, PURCHASE_AMOUNT_DESC,
    SALE_AMOUNT_ASC, SALE_AMOUNT_DESC,
    PURCHASE_TOTAL_ASC, PURCHASE_TOTAL_DESC,
    SALE_TOTAL_ASC, SALE_TOTAL_DESC
}
