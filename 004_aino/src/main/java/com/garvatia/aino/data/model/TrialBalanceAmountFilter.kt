/*
 * Holds one serializable amount filter for a trial balance column, with two optional decimal
 * values and an optional filter type.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both decimals go through DecimalSerializer, and every field except column defaults to null, so
 * decoded input may omit them.
 */
@Serializable
data class TrialBalanceAmountFilter(
    val column: TrialBalanceAmountColumn,
    @Serializable(with = DecimalSerializer::class) val value: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_value")
    val secondValue: Decimal? = null,
    @SerialName("filter_type") val filterType: FilterType? = null
)
