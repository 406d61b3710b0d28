/*
 * Holds one transfer between an origin and a destination in serialized form, giving each side its
 * id, name, accounting code, type, reference and wage price. kotlinx.serialization maps each
 * snake_case key to a property through @SerialName, and the Decimal amounts pass through
 * DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults must appear in the input or decoding fails, and date may hold null
 * yet has no default to fall back on. Defaulted keys may be left out: a missing origin_type
 * becomes SourceType.BANK and a missing origin_wage_price becomes Decimal.ZERO.
 */
@Serializable
data class TransferItemResponse(
    @SerialName("id") val id: Long,
    @SerialName("number") val number: Long,
    @SerialName("origin_id") val originId: Long? = null,
    @SerialName("origin_name") val originName: String,
    @SerialName("origin_accounting_code") val originAccountingCode: Long = 0,
    @SerialName("origin_type") val originType: SourceType = SourceType.BANK,
    @SerialName("destination_id") val destinationId: Long? = null,
    @SerialName("destination_name") val destinationName: String,
    @SerialName("destination_accounting_code") val destinationAccountingCode: Long = 0,
    @SerialName("destination_type") val destinationType: SourceType = SourceType.BANK,
    @SerialName("origin_reference") val originReference: String,
    @SerialName("destination_reference") val destinationReference: String,
    @Serializable(with = DecimalSerializer::class) @SerialName("origin_wage_price") val originWagePrice: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) @SerialName("destination_wage_price") val destinationWagePrice: Decimal = Decimal.ZERO,
    @SerialName("description") val description: String,
    @SerialName("document_id") val documentId: Long? = null,
    @SerialName("document_number") val documentNumber: Long,
    @SerialName("date") val date: LocalDateTime?,
    @Serializable(with = DecimalSerializer::class) @SerialName("amount_price") val amountPrice: Decimal,
    @SerialName("project") val project: String,
)
