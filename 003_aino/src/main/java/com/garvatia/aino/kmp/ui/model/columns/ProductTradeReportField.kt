/*
 * Lists the table fields; only OrderColumn has no column in productTradeReportColumns.
 */
package com.garvatia.aino.kmp.ui.model.columns

enum class ProductTradeReportField {
    OrderColumn,
    RowNumber,
    Code,
    Category,
    Name,
    ProductCode,
    Unit,
    TradeQuantity,
    TradeAmount,
    ReturnQuantity,
    ReturnAmount,
    AveragePrice
}
