/*
 * Models one contact draft item decoded from JSON, mapping snake_case keys and using custom
 * serializers for the timestamp and decimal amount.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only invoiceId, personAccountingCode (0) and personId have defaults and may be absent; date is
 * nullable but has no default.
 */
@Serializable
data class ContactDraftItemResponse(
    val id: Long,
    @SerialName("invoice_id") val invoiceId: Long? = null,
    @Serializable(with = LocalDateTimeSerializer::class) val date: LocalDateTime?,
    val number: Long,
    val description: String,
    @SerialName("person_accounting_code") val personAccountingCode: Long = 0L,
    @SerialName("person_id") val personId: Long? = null,
    val person: String,
    @Serializable(with = DecimalSerializer::class) val amount: Decimal,
    val project: String
)
