/*
 * Serializable request body that sends a received cheque's id with a date, a wage price and a
 * reference under snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The date is encoded as ISO-8601 local date-time text with no zone or offset, and
 * DecimalSerializer handles the amount.
 */
@Serializable
data class PassReceivingChequeRequest(

    @SerialName("received_cheque_id")
    val receivedChequeId: Long,

    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime,

    @SerialName("wage_price")
    @Serializable(DecimalSerializer::class)
    val wagePrice: Decimal,

    @SerialName("reference")
    val reference: String
)
