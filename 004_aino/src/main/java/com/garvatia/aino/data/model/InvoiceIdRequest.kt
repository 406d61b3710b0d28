/*
 * Serializable request holding one nullable invoice id, serialized under the name invoice_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceIdRequest(
    @SerialName("invoice_id") val invoiceId: Long?,
)
