/*
 * Decodes a JSON object whose "cash_flow_list" array holds the cash flow item responses.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashFlowListDataResponse(
    @SerialName("cash_flow_list")
    val cashFlowList:List<CashFlowItemResponse>
)
