/*
 * Request body for exporting the invoice trade report to Excel, carrying only the report filters.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceTradeReportExportExcelRequest(
    val filters: InvoiceTradeReportRequest
)
