/*
 * Serializable request with a required name and an optional price id, written under the key
 * product_price_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductPriceOperationRequest(
    @SerialName(value = "product_price_id")
    val productPriceId: Long? = null,
    val name: String,
)
