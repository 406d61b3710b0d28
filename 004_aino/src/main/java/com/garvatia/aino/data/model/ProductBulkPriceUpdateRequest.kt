/*
 * Carries one bulk price change for a list of product ids, serialized with snake_case keys, with
 * the amount passed through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If based_on_purchase_price is missing on decode it becomes false, and kotlinx.serialization
 * leaves it out when it is false unless the format encodes defaults.
 */
@Serializable
data class ProductBulkPriceUpdateRequest(
    @SerialName("product_ids")
    val productIds: List<Long>,
    @SerialName("target")
    val target: ProductBulkPriceTargetRequest,
    @SerialName("mode")
    val mode: ProductBulkPriceMode,
    @SerialName("value")
    @Serializable(with = DecimalSerializer::class)
    val value: Decimal,
    @SerialName("change_type")
    val changeType: ProductBulkPriceChangeType,
    @SerialName("based_on_purchase_price")
    val basedOnPurchasePrice: Boolean = false
)
