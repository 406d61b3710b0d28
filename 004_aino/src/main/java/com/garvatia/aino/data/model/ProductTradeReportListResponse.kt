/*
 * Holds a decoded product trade report: the item rows, a total count, and the summed trade and
 * return amounts, which DecimalSerializer reads into Decimal values.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys are snake_case, so each property names its key explicitly with SerialName.
 */
@Serializable
data class ProductTradeReportListResponse(
    @SerialName("items")
    val items: List<ProductTradeReportItemResponse>,

    @SerialName("total_count")
    val totalCount: Int,

    @Serializable(with = DecimalSerializer::class)
    @SerialName("total_trade_amount")
    val totalTradeAmount: Decimal,

    @SerialName("total_return_amount")
    @Serializable(with = DecimalSerializer::class)
    val totalReturnAmount: Decimal
)
