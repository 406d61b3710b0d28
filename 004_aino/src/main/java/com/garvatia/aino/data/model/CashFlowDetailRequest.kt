/*
 * Carries a single nullable cash flow id, serialized under the cash_flow_id key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashFlowDetailRequest(
    @SerialName("cash_flow_id")
    val cashFlowId: Long?
)
