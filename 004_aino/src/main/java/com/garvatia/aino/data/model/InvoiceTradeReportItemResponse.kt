/*
 * Maps one line of an invoice trade report between JSON and Kotlin with kotlinx.serialization,
 * renaming snake_case keys to camelCase properties through SerialName. Every money and quantity
 * field goes through DecimalSerializer into Decimal, and the date is read as ISO-8601 text into a
 * kotlinx LocalDateTime.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing. Only date and contactId
 * accept null; a null in any other field also makes decoding throw.
 */
@Serializable
data class InvoiceTradeReportItemResponse(
    @SerialName("invoice_id")
    val invoiceId: Long,
    @SerialName("type")
    val type: InvoiceType,
    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    @SerialName("number")
    val number: Long,
    @SerialName("reference")
    val reference: String,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("person")
    val person: String,
    @SerialName("quantity")
    @Serializable(with = DecimalSerializer::class)
    val quantity: Decimal,
    @SerialName("unit")
    val unit: String,
    @SerialName("unit_price")
    @Serializable(with = DecimalSerializer::class)
    val unitPrice: Decimal,
    @SerialName("amount")
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal,
    @SerialName("discount")
    @Serializable(with = DecimalSerializer::class)
    val discount: Decimal,
    @SerialName("tax")
    @Serializable(with = DecimalSerializer::class)
    val tax: Decimal,
    @SerialName("total_amount")
    @Serializable(with = DecimalSerializer::class)
    val totalAmount: Decimal,
    @SerialName("checkout")
    @Serializable(with = DecimalSerializer::class)
    val checkout: Decimal,
    @SerialName("remaining")
    @Serializable(with = DecimalSerializer::class)
    val remaining: Decimal
)
