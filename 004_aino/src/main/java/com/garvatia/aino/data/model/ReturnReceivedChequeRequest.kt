/*
 * Request body for returning a received cheque, identified by received_cheque_id; it has no
 * contact or account fields.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * date is encoded as ISO-8601 local date-time text, without any zone offset.
 */
@Serializable
data class ReturnReceivedChequeRequest(
    @SerialName("received_cheque_id")
    val receivedChequeId: Long,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime,
    val description: String
)
