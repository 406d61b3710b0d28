/*
 * Holds one row of an inventory report as decoded by kotlinx.serialization. Snake_case JSON keys
 * map onto camelCase properties through SerialName, while properties without it, such as code,
 * unit and amount, use their own names as keys. Every price, amount and quantity goes through
 * DecimalSerializer into a Decimal, so the row carries no floating-point numbers.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value and none is nullable, so every listed key must be present in the
 * input and decoding fails on a missing key. The sub-unit fields, such as subUnit and
 * subUnitQuantity, are required even when hasSubUnit is false.
 */
@Serializable
data class InventoryReportItemResponse(
    @SerialName("product_id") val productId: Long,
    val code: Long,
    val barcode: String,
    @SerialName("product_code") val productCode: String,
    val category: String,
    val name: String,
    @SerialName("sales_price")
    @Serializable(with = DecimalSerializer::class) val salesPrice: Decimal,
    @SerialName("average_sales_price")
    @Serializable(with = DecimalSerializer::class) val averageSalesPrice: Decimal,
    @SerialName("purchase_cost")
    @Serializable(with = DecimalSerializer::class) val purchaseCost: Decimal,
    @SerialName("average_purchase_price")
    @Serializable(with = DecimalSerializer::class) val averagePurchasePrice: Decimal,
    @SerialName("opening_amount")
    @Serializable(with = DecimalSerializer::class) val openingAmount: Decimal,
    val unit: String,
    @SerialName("opening_quantity")
    @Serializable(with = DecimalSerializer::class) val openingQuantity: Decimal,
    @Serializable(with = DecimalSerializer::class) val increase: Decimal,
    @Serializable(with = DecimalSerializer::class) val decrease: Decimal,
    @Serializable(with = DecimalSerializer::class) val quantity: Decimal,
    @SerialName("sub_unit") val subUnit: String,
    @SerialName("has_sub_unit") val hasSubUnit: Boolean,
    @SerialName("sub_unit_quantity")
    @Serializable(with = DecimalSerializer::class) val subUnitQuantity: Decimal,
    @SerialName("in_transit")
    @Serializable(with = DecimalSerializer::class) val inTransit: Decimal,
    @SerialName("reorder_point")
    @Serializable(with = DecimalSerializer::class) val reorderPoint: Decimal,
    @SerialName("minimum_order")
    @Serializable(with = DecimalSerializer::class) val minimumOrder: Decimal,
    @SerialName("last_supplier") val lastSupplier: String,
    @SerialName("average_price")
    @Serializable(with = DecimalSerializer::class) val averagePrice: Decimal,
    @Serializable(with = DecimalSerializer::class) val amount: Decimal
)
