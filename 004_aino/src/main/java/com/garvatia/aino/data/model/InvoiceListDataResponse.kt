/*
 * Decodes a JSON object whose "invoice_list" array becomes a list of invoice items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceListDataResponse(
    @SerialName("invoice_list")
    val invoiceList: List<InvoiceItemResponse>,
)
