/*
 * Enumerates the invoice trade report fields that InvoiceTradeFilterOption.field refers to.
 */
package com.garvatia.aino.kmp.ui.model.columns

enum class InvoiceTradeReportField {
    OrderColumn,
    RowNumber,
    Type,
    Date,
    Number,
    Reference,
    Person,
    Quantity,
    Unit,
    UnitPrice,
    Amount,
    Discount,
    Tax,
    TotalAmount,
    Checkout,
    Remaining,
}
