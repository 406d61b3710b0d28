/*
 * Describes one row of a capital statement report as decoded by kotlinx.serialization, with
 * SerialName mapping the snake_case JSON keys to camelCase properties.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CapitalStatementReportItemResponse(
    @SerialName("transaction_id")
    val transactionId: Long,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    @SerialName("contact_id")
    val contactId: Long,
    @SerialName("accounting_code")
    val accountingCode: Long,
    val person: String,
    val description: String,
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal
)
