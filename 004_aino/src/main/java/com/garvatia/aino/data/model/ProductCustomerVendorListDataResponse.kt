/*
 * Describes a serializable JSON payload that pairs a list of ProductCustomerVendorItemResponse
 * entries with four decimal totals.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only customer_vendor_list is required when decoding; each total is parsed through
 * DecimalSerializer and falls back to Decimal.ZERO when its key is missing from the JSON.
 */
@Serializable
data class ProductCustomerVendorListDataResponse(
    @SerialName("customer_vendor_list")
    val customerVendorList: List<ProductCustomerVendorItemResponse>,
    @SerialName("total_purchase_amount")
    @Serializable(with = DecimalSerializer::class)
    val totalPurchaseAmount: Decimal = Decimal.ZERO,
    @SerialName("total_sale_amount")
    @Serializable(with = DecimalSerializer::class)
    val totalSaleAmount: Decimal = Decimal.ZERO,
    @SerialName("total_purchase")
    @Serializable(with = DecimalSerializer::class)
    val totalPurchase: Decimal = Decimal.ZERO,
    @SerialName("total_sale")
    @Serializable(with = DecimalSerializer::class)
    val totalSale: Decimal = Decimal.ZERO,
)
