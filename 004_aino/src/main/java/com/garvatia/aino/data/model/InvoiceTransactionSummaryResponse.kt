/*
 * Holds a sum and a remaining amount, read from the JSON keys sum_price and remaining_price.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each Decimal field is encoded and decoded through DecimalSerializer.
 */
@Serializable
data class InvoiceTransactionSummaryResponse(
    @SerialName("sum_price") @Serializable(with = DecimalSerializer::class) val sumPrice: Decimal,
    @SerialName("remaining_price") @Serializable(with = DecimalSerializer::class)
    val remainingPrice: Decimal,
)
