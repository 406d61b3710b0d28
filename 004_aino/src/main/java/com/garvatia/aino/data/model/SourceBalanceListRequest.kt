/*
 * Groups price items under one source type for serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys are source_type and items.
 */
@Serializable
data class SourceBalanceListRequest(
    @SerialName("source_type")
    val sourceType: SourceType,
    @SerialName("items")
    val items: List<SourceBalanceItemRequest>
)
