/*
 * Holds a profit and loss report, decoded by kotlinx.serialization from snake_case JSON keys, with
 * the overall amount read as a Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * isProfit is decoded as its own field, not computed from profitLoss.
 */
@Serializable
data class ProfitLossReportResponse(
    @SerialName("account_list") val accountList: List<ProfitLossReportItemResponse>,
    @SerialName("profit_loss") @Serializable(with = DecimalSerializer::class) val profitLoss: Decimal,
    @SerialName("is_profit") val isProfit: Boolean,
    @SerialName("is_periodical_inventory") val isPeriodicalInventory: Boolean,
)
