/*
 * Models a decoded general ledger report response: a list of item entries plus its count, debit
 * and credit totals, ending balance and diagnosis text, with each field mapped to a snake_case
 * JSON key.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any of these keys is missing; the three amounts
 * are read and written through DecimalSerializer instead of a built-in serializer.
 */
@Serializable
data class GeneralLedgerReportListResponse(
    @SerialName("items")
    val items: List<LedgerReportItemResponse>,

    @SerialName("total_count")
    val totalCount: Int,

    @Serializable(DecimalSerializer::class)
    @SerialName("total_debtor")
    val totalDebtor: Decimal,

    @Serializable(DecimalSerializer::class)
    @SerialName("total_creditor")
    val totalCreditor: Decimal,

    @Serializable(DecimalSerializer::class)
    @SerialName("ending_balance")
    val endingBalance: Decimal,

    @SerialName("ending_diagnosis")
    val endingDiagnosis: String
)
