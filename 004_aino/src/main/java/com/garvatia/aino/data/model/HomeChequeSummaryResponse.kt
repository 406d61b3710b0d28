/*
 * Holds a count of due cheques and their total, decoded from snake_case JSON.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode as zero; the amount uses DecimalSerializer.
 */
@Serializable
data class HomeChequeSummaryResponse(
    @SerialName("due_count")
    val dueCount: Long = 0L,
    @SerialName("due_amount")
    @Serializable(with = DecimalSerializer::class)
    val dueAmount: Decimal = Decimal.ZERO
)
