package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One price-list price of a product in its operation request: the price list's id and the price.
 */
@Serializable
data class ProductPriceOperation(
    @SerialName("id") val id: Long? = null,
    @SerialName("price")
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal = Decimal.ZERO,
)
