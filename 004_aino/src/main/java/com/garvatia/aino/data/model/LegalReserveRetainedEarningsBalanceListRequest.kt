/*
 * Serializable request body that wraps balance item requests under the JSON key items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LegalReserveRetainedEarningsBalanceListRequest(
    @SerialName("items")
    val items: List<LegalReserveRetainedEarningsBalanceItemRequest>
)
