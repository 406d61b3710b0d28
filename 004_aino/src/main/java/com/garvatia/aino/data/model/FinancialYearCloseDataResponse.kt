/*
 * Holds one financial year's closing data as decoded by kotlinx.serialization, mapping snake_case
 * keys onto Kotlin properties through @SerialName and nesting the shareholder, profit account,
 * validation and document responses.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A property with a default may be missing from the input and then takes that default: a missing
 * profit_distribution_percent becomes "100" and a missing warehouse_evaluation_method becomes
 * FIFO. A property without a default, such as net_profit or validation, must be present or
 * decoding throws. Amounts and percents stay strings, so no number parsing happens here.
 */
@Serializable
data class FinancialYearCloseDataResponse(
    @SerialName("financial_year_id")
    val financialYearId: Long,
    val title: String,
    @SerialName("start_date")
    val startDate: LocalDateTime? = null,
    @SerialName("end_date")
    val endDate: LocalDateTime? = null,
    @SerialName("is_closed")
    val isClosed: Boolean,
    @SerialName("is_legacy_restored")
    val isLegacyRestored: Boolean = false,
    @SerialName("next_financial_year_id")
    val nextFinancialYearId: Long? = null,
    @SerialName("next_financial_year_title")
    val nextFinancialYearTitle: String? = null,
    @SerialName("net_profit")
    val netProfit: String,
    @SerialName("tax_percent")
    val taxPercent: String,
    @SerialName("tax_amount")
    val taxAmount: String,
    @SerialName("profit_distribution_percent")
    val profitDistributionPercent: String = "100",
    @SerialName("profit_distribution_amount")
    val profitDistributionAmount: String = "0",
    @SerialName("warehouse_evaluation_method")
    val warehouseEvaluationMethod: WarehouseEvaluationMethod = WarehouseEvaluationMethod.FIFO,
    @SerialName("profit_account")
    val profitAccount: FinancialYearProfitAccount,
    @SerialName("custom_profit_account_id")
    val customProfitAccountId: Long? = null,
    @SerialName("balance_contacts")
    val balanceContacts: Boolean,
    val shareholders: List<FinancialYearCloseShareholderResponse>,
    @SerialName("profit_accounts")
    val profitAccounts: List<FinancialYearCloseAccountResponse> = emptyList(),
    val validation: FinancialYearCloseValidationResponse,
    val documents: List<FinancialYearCloseDocumentResponse>,
)
