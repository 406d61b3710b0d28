/*
 * Lists the product trade report's sort orders, an ascending and a descending constant for each of
 * ten columns, typed as OrderColumn.
 */
package com.garvatia.aino.data.model

enum class ProductTradeReportOrderColumn : OrderColumn {
    CODE_ASC,
    CODE_DESC,
    CATEGORY_ASC,
    CATEGORY_DESC,
    NAME_ASC,
    NAME_DESC,
    PRODUCT_CODE_ASC,
    PRODUCT_CODE_DESC,
    UNIT_ASC,
    UNIT_DESC,
    TRADE_QUANTITY_ASC,
    TRADE_QUANTITY_DESC,
    TRADE_AMOUNT_ASC,
    TRADE_AMOUNT_DESC,
    RETURN_QUANTITY_ASC,
    RETURN_QUANTITY_DESC,
    RETURN_AMOUNT_ASC,
    RETURN_AMOUNT_DESC,
    AVERAGE_PRICE_ASC,
    AVERAGE_PRICE_DESC
}
