/*
 * Serializable request body for closing a financial year, holding the next year's title, dates and
 * warehouse evaluation method, tax and profit-distribution figures, the profit account and the
 * balance_contacts flag.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only taxPercent has no default and must be supplied. Amounts and percents travel as strings,
 * profit distribution defaults to "100", the profit account to PROFIT_AND_LOSS_SHARES, and
 * balanceContacts to true.
 */
@Serializable
data class CloseFinancialYearRequest(
    @SerialName("new_year_title")
    val newYearTitle: String? = null,
    @SerialName("new_year_start_date")
    val newYearStartDate: LocalDateTime? = null,
    @SerialName("new_year_end_date")
    val newYearEndDate: LocalDateTime? = null,
    @SerialName("new_year_warehouse_evaluation_method")
    val newYearWarehouseEvaluationMethod: WarehouseEvaluationMethod? = null,
    @SerialName("tax_percent")
    val taxPercent: String,
    @SerialName("tax_amount")
    val taxAmount: String? = null,
    @SerialName("profit_distribution_percent")
    val profitDistributionPercent: String = "100",
    @SerialName("profit_distribution_amount")
    val profitDistributionAmount: String? = null,
    @SerialName("profit_account")
    val profitAccount: FinancialYearProfitAccount = FinancialYearProfitAccount.PROFIT_AND_LOSS_SHARES,
    @SerialName("custom_profit_account_id")
    val customProfitAccountId: Long? = null,
    @SerialName("balance_contacts")
    val balanceContacts: Boolean = true
)
