package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One price-list price of a product in its operation request: the price list's id, the row's title
 * as typed (a new price list's title travels by name, as the product's group_name does) and the price.
 */
@Serializable
data class ProductPriceOperation(
    @SerialName("id") val id: Long? = null,
    @SerialName("title") val title: String = "",
    @SerialName("price")
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal = Decimal.ZERO,
)
