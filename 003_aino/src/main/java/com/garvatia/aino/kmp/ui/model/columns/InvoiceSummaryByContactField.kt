/*
 * Names each column of the per-contact invoice summary table, from row number to profit.
 */
package com.garvatia.aino.kmp.ui.model.columns

enum class InvoiceSummaryByContactField {
    OrderColumn,
    RowNumber,
    Code,
    Category,
    Name,
    Mobile,
    InvoiceCount,
    FirstInvoice,
    LastInvoice,
    TotalAmount,
    Paid,
    Remaining,
    Discount,
    Profit
}
