/*
 * Serializable list of inventory report items with their total_count and a Decimal total_amount.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryReportListResponse(

    @SerialName("items") val items: List<InventoryReportItemResponse>,

    @SerialName("total_count") val totalCount: Int,

    @Serializable(with = DecimalSerializer::class)
    @SerialName("total_amount") val totalAmount: Decimal,

    )
