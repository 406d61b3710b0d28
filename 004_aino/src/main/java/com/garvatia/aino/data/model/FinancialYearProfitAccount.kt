/*
 * Serializes the profit account choice as one of three snake_case JSON strings, not constant
 * names.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FinancialYearProfitAccount {
    @SerialName("profit_and_loss_shares") PROFIT_AND_LOSS_SHARES,
    @SerialName("accounts_payable") ACCOUNTS_PAYABLE,
    @SerialName("custom") CUSTOM,
}
