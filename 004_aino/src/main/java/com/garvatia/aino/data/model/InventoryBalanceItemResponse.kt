/*
 * Holds one inventory balance row decoded with kotlinx.serialization, mapping snake_case keys
 * through SerialName and reading quantity, unit price and total as Decimal via DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * accountingCode has the only default, so it may be missing from the input and then decodes to
 * null.
 */
@Serializable
data class InventoryBalanceItemResponse(
    val id: Long,
    @SerialName("product_id") val productId: Long?,
    @SerialName("product_name") val productName: String,
    @SerialName("accounting_code") val accountingCode: Long? = null,
    val unit: String,
    val barcode: String,
    val code: String,
    @Serializable(with = DecimalSerializer::class) val quantity: Decimal,
    @SerialName("unit_price") @Serializable(with = DecimalSerializer::class) val unitPrice: Decimal,
    @Serializable(with = DecimalSerializer::class) val total: Decimal,
)
