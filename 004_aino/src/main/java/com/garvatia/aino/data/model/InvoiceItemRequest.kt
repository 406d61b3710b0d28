/*
 * Defines the serializable payload for one invoice line item, mapping each property to a
 * snake_case JSON key and encoding every Decimal field through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nothing is computed or checked here: discount, tax and total are sent exactly as the caller
 * supplies them, so keeping totalPrice consistent with amount and unitPrice happens outside this
 * class.
 */
@Serializable
data class InvoiceItemRequest(
    @SerialName("product_id")
    val productId: Long,
    @SerialName("description")
    val description: String,
    @SerialName("amount")
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal,
    @SerialName("unit_price")
    @Serializable(with = DecimalSerializer::class)
    val unitPrice: Decimal,
    @SerialName("unit_type")
    val unitType: InvoiceUnitType,
    @SerialName("discount_price")
    @Serializable(with = DecimalSerializer::class)
    val discountPrice: Decimal,
    @SerialName("tax_price")
    @Serializable(with = DecimalSerializer::class)
    val taxPrice: Decimal,
    @SerialName("total_price")
    @Serializable(with = DecimalSerializer::class)
    val totalPrice: Decimal
)
