/*
 * Holds one deserialized invoice entry, mapping the JSON keys invoice_number and is_draft onto
 * camelCase properties; date is nullable, so an entry with a null date still decodes.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactProductInvoiceItemResponse(
    val id: Long,
    val type: InvoiceType,
    @SerialName("invoice_number")
    val invoiceNumber: Long,
    val date: LocalDateTime?,
    @SerialName("is_draft")
    val isDraft: Boolean,
)
