/*
 * Decodes a ledger report listing: the rows plus report-wide totals, that is the row count,
 * quantity, debit and credit sums, and the ending balance with its diagnosis text.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so a payload missing any key fails to decode; the four amounts go
 * through DecimalSerializer, not default number handling.
 */
@Serializable
data class LedgerReportListResponse(
    @SerialName("items")
    val items: List<LedgerReportItemResponse>,
    @SerialName("total_count")
    val totalCount: Int,
    @SerialName("total_quantity")
    @Serializable(with = DecimalSerializer::class)
    val totalQuantity: Decimal,
    @SerialName("total_debtor")
    @Serializable(with = DecimalSerializer::class)
    val totalDebtor: Decimal,
    @SerialName("total_creditor")
    @Serializable(with = DecimalSerializer::class)
    val totalCreditor: Decimal,
    @SerialName("ending_balance")
    @Serializable(with = DecimalSerializer::class)
    val endingBalance: Decimal,
    @SerialName("ending_diagnosis")
    val endingDiagnosis: String
)
