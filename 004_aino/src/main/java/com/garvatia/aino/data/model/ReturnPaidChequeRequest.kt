/*
 * Request body for returning a paid cheque, serialized with snake_case keys and an ISO-8601
 * date-time string without a zone.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactId and accountId have no defaults, so callers must pass null explicitly when they are
 * absent.
 */
@Serializable
data class ReturnPaidChequeRequest(
    @SerialName("paid_cheque_id")
    val paidChequeId: Long,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime,
    val description: String,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("account_id")
    val accountId: Long?,
)
