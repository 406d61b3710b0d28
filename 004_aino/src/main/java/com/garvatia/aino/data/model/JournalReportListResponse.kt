/*
 * Holds one decoded journal report response: its list of items, a total count, and debtor and
 * creditor sums, read from snake_case JSON keys, with both sums parsed by DecimalSerializer into
 * Decimal values.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JournalReportListResponse(
    val items: List<JournalReportItemResponse>,
    @SerialName("total_count")
    val totalCount: Int,

    @SerialName("total_debtor")
    @Serializable(with = DecimalSerializer::class)
    val totalDebtor: Decimal,

    @SerialName("total_creditor")
    @Serializable(with = DecimalSerializer::class)
    val totalCreditor: Decimal,
)
