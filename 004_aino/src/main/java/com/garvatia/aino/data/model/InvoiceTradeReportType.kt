/*
 * A serializable two-value choice, SALES or PURCHASES, for invoice trade reports.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class InvoiceTradeReportType {
    SALES,
    PURCHASES
}
