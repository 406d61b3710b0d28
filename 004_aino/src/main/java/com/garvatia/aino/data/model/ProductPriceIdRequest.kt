/*
 * Request body that carries one optional product price id under the JSON key product_price_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductPriceIdRequest(
    @SerialName("product_price_id")
    val productPriceId: Long?
)
