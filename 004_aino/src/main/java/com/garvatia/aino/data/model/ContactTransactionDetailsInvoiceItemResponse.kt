/*
 * Describes one invoice line in a contact's transaction details as it arrives as JSON. Snake_case
 * keys map to properties, quantity and prices decode as Decimal through DecimalSerializer, and
 * date decodes as an ISO-8601 local date-time.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only productId, productAccountingCode and productName have defaults, so only their keys may be
 * left out of the input. Every other field has no default, including date, even though it is
 * nullable.
 */
@Serializable
data class ContactTransactionDetailsInvoiceItemResponse(
    val id: Long,
    @SerialName("product_id") val productId: Long? = null,
    @SerialName("product_accounting_code") val productAccountingCode: Long = 0L,
    @SerialName("product_name") val productName: String = "",
    @Serializable(with = LocalDateTimeSerializer::class) val date: LocalDateTime?,
    val description: String,
    @Serializable(with = DecimalSerializer::class) val quantity: Decimal,
    @SerialName("unit_name") val unitName: String,
    @SerialName("unit_price") @Serializable(with = DecimalSerializer::class) val unitPrice: Decimal,
    @Serializable(with = DecimalSerializer::class) @SerialName("total_price") val totalPrice: Decimal
)
