/*
 * Holds a contact's product trade list as read from JSON: its items plus purchase and sale totals.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent total keys decode as Decimal.ZERO, and present ones go through DecimalSerializer.
 */
@Serializable
data class ContactProductTradeListDataResponse(
    @SerialName("product_list") val productList: List<ContactProductTradeItemResponse>,
    @SerialName("total_purchase")
    @Serializable(with = DecimalSerializer::class) val totalPurchase: Decimal = Decimal.ZERO,
    @SerialName("total_sale")
    @Serializable(with = DecimalSerializer::class) val totalSale: Decimal = Decimal.ZERO
)
