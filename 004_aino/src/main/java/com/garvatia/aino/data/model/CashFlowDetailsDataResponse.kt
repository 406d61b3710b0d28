/*
 * Maps a cash flow details JSON payload to one required cash flow plus lists of source cash flows
 * and transactions.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If a list key is missing, that list decodes as empty.
 */
@Serializable
data class CashFlowDetailsDataResponse(
    @SerialName("cash_flow")
    val cashFlow: CashFlowItemResponse,
    @SerialName("source_cash_flow_list")
    val sourceCashFlowList: List<CashFlowItemResponse> = ArrayList(),
    @SerialName("transaction_list")
    val transactionList: List<CashFlowTransactionListItem> = ArrayList()
)
