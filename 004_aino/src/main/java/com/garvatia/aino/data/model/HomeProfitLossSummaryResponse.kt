/*
 * Holds a profit and loss summary decoded from JSON: one profit-loss figure with a profit flag,
 * plus an amount and a progress value for each of sales, purchases, income and expenses.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is matched to its snake_case key through SerialName, and each Decimal is read by
 * DecimalSerializer instead of a built-in serializer. A key missing from the payload takes its
 * default, so an empty object decodes to all zeros with isProfit true.
 */
@Serializable
data class HomeProfitLossSummaryResponse(
    @SerialName("profit_loss")
    @Serializable(with = DecimalSerializer::class)
    val profitLoss: Decimal = Decimal.ZERO,

    @SerialName("is_profit")
    val isProfit: Boolean = true,

    @SerialName("sale_amount")
    @Serializable(with = DecimalSerializer::class)
    val saleAmount: Decimal = Decimal.ZERO,

    @SerialName("purchase_amount")
    @Serializable(with = DecimalSerializer::class)
    val purchaseAmount: Decimal = Decimal.ZERO,

    @SerialName("income_amount")
    @Serializable(with = DecimalSerializer::class)
    val incomeAmount: Decimal = Decimal.ZERO,

    @SerialName("expense_amount")
    @Serializable(with = DecimalSerializer::class)
    val expenseAmount: Decimal = Decimal.ZERO,

    @SerialName("sale_progress")
    @Serializable(with = DecimalSerializer::class)
    val saleProgress: Decimal = Decimal.ZERO,

    @SerialName("purchase_progress")
    @Serializable(with = DecimalSerializer::class)
    val purchaseProgress: Decimal = Decimal.ZERO,

    @SerialName("income_progress")
    @Serializable(with = DecimalSerializer::class)
    val incomeProgress: Decimal = Decimal.ZERO,

    @SerialName("expense_progress")
    @Serializable(with = DecimalSerializer::class)
    val expenseProgress: Decimal = Decimal.ZERO
)
