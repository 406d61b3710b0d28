/*
 * Builds the request body for one product inventory entry; none of the three values has a default,
 * so each must be given.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductInventoryItemRequest(
    @SerialName("product_id") val productId: Long,
    val amount: @Serializable(with = DecimalSerializer::class) Decimal,
    val price: @Serializable(with = DecimalSerializer::class) Decimal
)
