/*
 * Serializable reply to a subscription order, carrying its id and a payment gateway.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing payment_gateway field decodes as null through the default.
 */
@Serializable
data class SubscriptionOrderResponse(
    @SerialName(value = "id")
    val id: Long,
    @SerialName(value = "payment_gateway")
    val paymentGateway: Gateway? = null,
)
