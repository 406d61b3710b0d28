/*
 * Serializable request body that sends cheque balance items as one JSON array under the key items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollectingChequeBalanceListRequest(
    @SerialName("items")
    val items: List<CollectingChequeBalanceItemRequest>,

    )
