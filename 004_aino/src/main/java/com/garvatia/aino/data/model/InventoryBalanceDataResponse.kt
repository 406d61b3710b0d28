/*
 * Wraps a serialized "list" array of inventory balance items; the list itself cannot be null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryBalanceDataResponse(
    @SerialName("list")
    val list: List<InventoryBalanceItemResponse>
)
