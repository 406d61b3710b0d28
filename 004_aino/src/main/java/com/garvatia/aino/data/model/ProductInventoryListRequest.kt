/*
 * Carries a batch of inventory item requests, serialized under the key "items".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductInventoryListRequest(
    @SerialName("items")
    val items: List<ProductInventoryItemRequest>
)
