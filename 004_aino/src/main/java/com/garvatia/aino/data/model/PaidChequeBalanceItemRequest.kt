/*
 * Describes one paid cheque for a JSON request body. The due date is written as ISO-8601 text, and
 * the amount goes through DecimalSerializer. The nullable ids may be sent as null.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaidChequeBalanceItemRequest(
    @SerialName("id")
    val id: Long?,
    @SerialName("bank_id")
    val bankId: Long?,
    @SerialName("due_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val dueDate: LocalDateTime,
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal,
    @SerialName("number")
    val number: String,
    @SerialName("sayyad_number")
    val sayyadNumber: String = "",
    @SerialName("pay_to")
    val contactName: String
)
