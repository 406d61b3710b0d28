/*
 * Holds one document entry decoded with kotlinx.serialization, mapping each snake_case JSON key to
 * a Kotlin property and parsing both price fields through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only creditor_amount_price has a default, so input without it decodes to Decimal.ZERO; the other
 * keys have no default and must be present, and only date takes null.
 */
@Serializable
data class DocumentItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("type")
    val type: DocumentType,
    @SerialName("number")
    val number: Long,
    @SerialName("reference")
    val reference: Long,
    @SerialName("date")
    val date: LocalDateTime?,
    @SerialName("description")
    val description: String,
    @SerialName("amount_price")
    @Serializable(with = DecimalSerializer::class)
    val amountPrice: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("creditor_amount_price")
    val creditorAmountPrice: Decimal = Decimal.ZERO,
    @SerialName("is_draft")
    val isDraft: Boolean,
    @SerialName("lock")
    val lock: Boolean,
    @SerialName("project")
    val project: String
)
