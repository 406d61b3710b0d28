/*
 * Holds one row of a per-product trade report decoded with kotlinx.serialization: product identity
 * and labels, traded and returned quantities and amounts, and an average price, with the five
 * Decimal fields read through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is non-null with no default, so decoding fails when any listed snake_case key is
 * absent; renaming a property is harmless, but editing a SerialName changes the expected key.
 */
@Serializable
data class ProductTradeReportItemResponse(
    @SerialName("product_id") val productId: Long,
    @SerialName("code") val code: Long,
    @SerialName("category") val category: String,
    @SerialName("name") val name: String,
    @SerialName("product_code") val productCode: String,
    @SerialName("unit") val unit: String,
    @SerialName("trade_quantity") @Serializable(DecimalSerializer::class) val tradeQuantity: Decimal,
    @SerialName("trade_amount") @Serializable(DecimalSerializer::class) val tradeAmount: Decimal,
    @SerialName("return_quantity") @Serializable(DecimalSerializer::class) val returnQuantity: Decimal,
    @SerialName("return_amount") @Serializable(DecimalSerializer::class) val returnAmount: Decimal,
    @SerialName("average_price") @Serializable(DecimalSerializer::class) val averagePrice: Decimal
)
