/*
 * Request body pairing a paid cheque id with a date-time; kotlinx serialization writes them under
 * paid_cheque_id and date, the date as ISO-8601 text.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PassPaidChequeRequest(
    @SerialName("paid_cheque_id")
    val paidChequeId: Long,
    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime
)
