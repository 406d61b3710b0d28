/*
 * Holds one product's trade figures, decoded from JSON by kotlinx.serialization, with snake_case
 * keys mapped to properties and the four money fields read as Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default or is nullable, so decoding fails if any key is missing; the JSON
 * "group_name" value lands in category.
 */
@Serializable
data class ContactProductTradeItemResponse (
    @SerialName("product_id")
    val productId: Long,
    @SerialName("accounting_code")
    val accountingCode: Long,
    @SerialName("group_name")
    val category: String,
    @SerialName("product_name")
    val productName: String,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("purchase_amount")
    val purchaseAmount: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("sale_amount")
    val saleAmount: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("purchase_total")
    val purchaseTotal: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("sale_total")
    val saleTotal: Decimal
)
