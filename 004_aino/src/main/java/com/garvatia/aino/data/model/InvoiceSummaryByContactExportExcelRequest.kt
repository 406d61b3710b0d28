/*
 * Serializes a contact invoice-summary filter set nested under a required "filters" JSON key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceSummaryByContactExportExcelRequest(
    @SerialName("filters")
    val filters: InvoiceSummaryByContactRequest
)
