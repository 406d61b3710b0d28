/*
 * Serializes a list of received cheque balance items under the JSON key items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceivedChequeBalanceListRequest(
    @SerialName("items") val items: List<ReceivedChequeBalanceItemRequest>,
)
