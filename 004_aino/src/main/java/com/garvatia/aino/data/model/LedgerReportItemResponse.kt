/*
 * Holds one serializable ledger-report row, mapping snake_case keys to properties and routing the
 * date and the four decimal amounts through dedicated serializers.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only date is nullable. Every other property is non-null and has no default, so decoding fails
 * when any of those keys is missing or null. The date is read as an ISO-8601 local date-time with
 * no time zone.
 */
@Serializable
data class LedgerReportItemResponse(
    @SerialName("transaction_id") val transactionId: Long,
    @SerialName("document_id") val documentId: Long,
    @Serializable(with = LocalDateTimeSerializer::class) @SerialName("date") val date: LocalDateTime?,
    @SerialName("document_number") val documentNumber: Long,
    @SerialName("account_id") val accountId: Long,
    @SerialName("account") val account: String,
    @SerialName("detail") val detail: String,
    @SerialName("description") val description: String,
    @Serializable(with = DecimalSerializer::class) @SerialName("debtor") val debtor: Decimal,
    @Serializable(with = DecimalSerializer::class) @SerialName("creditor") val creditor: Decimal,
    @Serializable(with = DecimalSerializer::class) @SerialName("balance") val balance: Decimal,
    @SerialName("diagnosis") val diagnosis: String,
    @Serializable(with = DecimalSerializer::class) @SerialName("quantity") val quantity: Decimal,
    @SerialName("is_draft") val isDraft: Boolean,
)
