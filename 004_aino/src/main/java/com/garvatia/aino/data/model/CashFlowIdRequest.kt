/*
 * Serializable request holding one nullable cash flow id, written under the key cash_flow_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashFlowIdRequest(
    @SerialName("cash_flow_id")
    val cashFlowId: Long?
)
