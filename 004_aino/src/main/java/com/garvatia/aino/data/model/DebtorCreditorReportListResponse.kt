/*
 * Models one response for the debtor/creditor report: a list of report item responses, a count,
 * three Decimal totals for debtor, creditor and balance, and a text total diagnosis. Snake_case
 * JSON keys map onto the camelCase properties through SerialName.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is missing; the three totals are read
 * and written through DecimalSerializer.
 */
@Serializable
data class DebtorCreditorReportListResponse(
    val items: List<DebtorCreditorReportItemResponse>,

    @SerialName("total_count")
    val totalCount: Int,

    @SerialName("total_debtor")
    @Serializable(with = DecimalSerializer::class)
    val totalDebtor: Decimal,

    @SerialName("total_creditor")
    @Serializable(with = DecimalSerializer::class)
    val totalCreditor: Decimal,

    @SerialName("total_balance")
    @Serializable(with = DecimalSerializer::class)
    val totalBalance: Decimal,

    @SerialName("total_diagnosis")
    val totalDiagnosis: String,
)
