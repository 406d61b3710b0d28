/*
 * Wraps the paid cheque items in one JSON object that holds them under the key items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaidChequeBalanceListRequest(
    @SerialName("items")
    val items: List<PaidChequeBalanceItemRequest>
)
