/*
 * Serializable cheque-receiving body whose JSON keys are snake_case, such as received_cheque_id
 * and bank_id.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceivingChequeRequest(
    @SerialName("received_cheque_id") val receivedChequeId: Long,
    @SerialName("bank_id") val bankId: Long,
    @SerialName("date") val date: LocalDateTime,
    @SerialName("reference") val reference: String,
)
