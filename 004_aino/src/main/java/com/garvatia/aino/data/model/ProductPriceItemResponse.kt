/*
 * Holds one product price entry read from JSON, with its id, title, price and order number.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price is read and written by DecimalSerializer, so the value becomes a Decimal.
 */
@Serializable
data class ProductPriceItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("title")
    val title: String,
    @SerialName("price")
    @Serializable(with = DecimalSerializer::class) val price: Decimal,
    @SerialName("order")
    val order: Int
)
