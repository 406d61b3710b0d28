/*
 * Holds one document of a financial-year close as decoded by kotlinx.serialization, mapping the
 * snake_case total keys; both totals stay unparsed strings.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialYearCloseDocumentResponse(
    val id: Long,
    val role: FinancialYearDocumentRole,
    val number: Long,
    val description: String,
    @SerialName("total_debtor") val totalDebtor: String,
    @SerialName("total_creditor") val totalCreditor: String
)
