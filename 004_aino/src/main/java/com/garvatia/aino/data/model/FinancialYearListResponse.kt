/*
 * Deserializes a financial year list; if "financial_year_list" is absent, the list is empty.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialYearListResponse(
    @SerialName("financial_year_list") val financialYearList: List<FinancialYearItemResponse> = ArrayList(),
)
