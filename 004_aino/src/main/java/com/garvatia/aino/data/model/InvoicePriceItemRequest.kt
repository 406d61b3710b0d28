/*
 * Carries a named price for a serializable request, and the Decimal price is encoded through
 * DecimalSerializer rather than a default serializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoicePriceItemRequest(
    @SerialName("name")
    val name: String,
    @SerialName("price")
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal,
)
