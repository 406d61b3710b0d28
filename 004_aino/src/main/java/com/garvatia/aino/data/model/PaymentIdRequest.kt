/*
 * Serializable request body carrying one nullable payment identifier, written under the key
 * payment_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentIdRequest(
    @SerialName("payment_id")
    val paymentId: Long?
)
