/*
 * Serializable request body that pairs one cash flow direction with a list of id entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashFlowMultiIdRequest(@SerialName("direction") val direction : CashFlowDirection, val list : List<CashFlowIdRequest>)
