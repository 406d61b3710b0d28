/*
 * Holds one named price read from the JSON keys name and price, with price converted to a Decimal
 * through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceViewPriceItemResponse(
    @SerialName("name")
    val name: String,
    @SerialName("price")
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal
)
