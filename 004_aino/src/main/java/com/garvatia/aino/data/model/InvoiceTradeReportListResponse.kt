/*
 * Models the server's invoice trade report page as a list of item rows plus a set of totals,
 * decoded with kotlinx.serialization. Each property is bound to its snake_case JSON key, and the
 * quantity and money totals are read into Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so every listed key must be present in the JSON, or decoding
 * throws a missing-field error.
 */
@Serializable
data class InvoiceTradeReportListResponse(
    @SerialName("items") val items: List<InvoiceTradeReportItemResponse>,
    @SerialName("total_count") val totalCount: Int,
    @SerialName("total_quantity") @Serializable(with = DecimalSerializer::class) val totalQuantity: Decimal,
    @SerialName("total_amount") @Serializable(with = DecimalSerializer::class) val totalAmount: Decimal,
    @SerialName("total_discount") @Serializable(with = DecimalSerializer::class) val totalDiscount: Decimal,
    @SerialName("total_tax") @Serializable(with = DecimalSerializer::class) val totalTax: Decimal,
    @SerialName("total_final_amount") @Serializable(with = DecimalSerializer::class) val totalFinalAmount: Decimal,
    @SerialName("total_checkout") @Serializable(with = DecimalSerializer::class) val totalCheckout: Decimal,
    @SerialName("total_remaining") @Serializable(with = DecimalSerializer::class) val totalRemaining: Decimal
)
