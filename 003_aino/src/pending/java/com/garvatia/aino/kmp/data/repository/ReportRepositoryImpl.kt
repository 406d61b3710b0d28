package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.ProductTradeReportType

/**
 * Base name for exported files. The exhaustive when fails to compile if a type is added.
 */
private fun ProductTradeReportType.fileName(): String =
    when (this) {
        ProductTradeReportType.SALES -> "sales-by-product"
        ProductTradeReportType.PURCHASES -> "purchases-by-product"
    }

private fun InvoiceTradeReportType.fileName(): String =
    when (this) {
        InvoiceTradeReportType.SALES -> "sales-by-invoice"
        InvoiceTradeReportType.PURCHASES -> "purchases-by-invoice"
    }
