/*
 * Serializable payment body; productId is written as product_id, and token keeps its own name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarketPaymentRequest(
    @SerialName("product_id")
    val productId: String,
    val token: String
)
