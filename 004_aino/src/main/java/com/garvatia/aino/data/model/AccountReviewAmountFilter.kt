/*
 * Describes one amount filter on an account review column, with two optional Decimal values and an
 * optional filter type, serialized under snake_case keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only column is required when decoding; the other three fields fall back to null if absent.
 */
@Serializable
data class AccountReviewAmountFilter(
    @SerialName("column")
    val column: AccountReviewAmountColumn,
    @SerialName("value")
    @Serializable(with = DecimalSerializer::class)
    val value: Decimal? = null,
    @SerialName("second_value")
    @Serializable(with = DecimalSerializer::class)
    val secondValue: Decimal? = null,
    @SerialName("filter_type")
    val filterType: FilterType? = null,
)
