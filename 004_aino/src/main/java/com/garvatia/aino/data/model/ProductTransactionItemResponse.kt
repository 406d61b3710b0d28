/*
 * Holds one product transaction row decoded from JSON with kotlinx.serialization. @SerialName maps
 * the snake_case keys to properties, the money and quantity fields are read through
 * DecimalSerializer, and the date is read as an ISO-8601 LocalDateTime.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only invoiceId, documentId and contactId (default null) and contactAccountingCode (default 0)
 * may be absent from the input. Every other key must be present or decoding throws. That includes
 * date: although it is nullable, it has no default, so it needs an explicit null unless the Json
 * instance is configured otherwise.
 */
@Serializable
data class ProductTransactionItemResponse(
    val id: Long,
    @SerialName("invoice_id")
    val invoiceId: Long? = null,
    @SerialName("document_id")
    val documentId: Long? = null,
    val type: InvoiceType,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    @SerialName("document_number")
    val documentNumber: Long,
    @SerialName("invoice_number")
    val invoiceNumber: Long,
    val description: String,
    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long = 0,
    @SerialName("contact_id")
    val contactId: Long? = null,
    @SerialName("contact_name")
    val contactName: String,
    @SerialName("main_unit_price")
    @Serializable(with = DecimalSerializer::class)
    val mainUnitPrice: Decimal,
    @SerialName("sub_unit_price")
    @Serializable(with = DecimalSerializer::class)
    val subUnitPrice: Decimal,
    @SerialName("input_amount")
    @Serializable(with = DecimalSerializer::class)
    val inputAmount: Decimal,
    @SerialName("output_amount")
    @Serializable(with = DecimalSerializer::class)
    val outputAmount: Decimal,
    @SerialName("sub_input_amount")
    @Serializable(with = DecimalSerializer::class)
    val subInputAmount: Decimal,
    @SerialName("sub_output_amount")
    @Serializable(with = DecimalSerializer::class)
    val subOutputAmount: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val balance: Decimal,
    @SerialName("sub_balance")
    @Serializable(with = DecimalSerializer::class)
    val subBalance: Decimal,
    @SerialName("total_price")
    @Serializable(with = DecimalSerializer::class)
    val totalPrice: Decimal,
)
