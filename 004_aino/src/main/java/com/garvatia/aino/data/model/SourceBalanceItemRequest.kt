/*
 * Pairs a source id with a price as one item of the list request.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price is encoded through DecimalSerializer.
 */
@Serializable
data class SourceBalanceItemRequest(
    @SerialName("source_id")
    val sourceId: Long,
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal
)
