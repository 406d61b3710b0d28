/*
 * Decodes a discount calculation result from JSON, mapping snake_case keys onto three Long
 * amounts.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscountResultResponse(
    @SerialName("discount_price") val discountPrice: Long,
    @SerialName("tax_price") val taxPrice: Long,
    @SerialName("total_price") val totalPrice: Long,
)
