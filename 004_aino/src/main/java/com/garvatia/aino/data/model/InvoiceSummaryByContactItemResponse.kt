/*
 * Holds one contact's row of an invoice summary as a kotlinx.serialization model, mapping
 * snake_case JSON keys onto Kotlin properties.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so any missing key fails decoding, even for the nullable invoice
 * timestamps. Those timestamps use ISO-8601 LocalDateTime text without an offset. The five money
 * fields go through DecimalSerializer.
 */
@Serializable
data class InvoiceSummaryByContactItemResponse(
    @SerialName("contact_id")
    val contactId: Long,
    val code: Long,
    val category: String,
    val name: String,
    val mobile: String,
    @SerialName("invoice_count")
    val invoiceCount: Int,
    @SerialName("first_invoice")
    @Serializable(LocalDateTimeSerializer::class)
    val firstInvoice: LocalDateTime?,
    @SerialName("last_invoice")
    @Serializable(LocalDateTimeSerializer::class)
    val lastInvoice: LocalDateTime?,
    @SerialName("total_amount")
    @Serializable(DecimalSerializer::class)
    val totalAmount: Decimal,
    @Serializable(DecimalSerializer::class)
    val paid: Decimal,
    @Serializable(DecimalSerializer::class)
    val remaining: Decimal,
    @Serializable(DecimalSerializer::class)
    val discount: Decimal,
    @Serializable(DecimalSerializer::class)
    val profit: Decimal,
)
