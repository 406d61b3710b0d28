/*
 * Request body for a received cheque: its id, a date-time, a source id, a wage price and a
 * reference, serialized with kotlinx.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * date has no SerialName, so its key is the property name; wage_price is written by
 * DecimalSerializer.
 */
@Serializable
data class PassReceivedChequeRequest(
    @SerialName("received_cheque_id")
    val receivedChequeId: Long,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime,
    @SerialName("source_id")
    val sourceId: Long,
    @SerialName("wage_price")
    @Serializable(with = DecimalSerializer::class)
    val wagePrice: Decimal,
    @SerialName("reference")
    val reference: String
)
