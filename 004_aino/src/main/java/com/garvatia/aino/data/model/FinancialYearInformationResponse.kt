package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data transfer object for financial year information.
 *
 * @property financialYearTitle The title of the financial year.
 * @property startDate The start date of the financial year.
 * @property endDate The end date of the financial year.
 */
@Serializable
data class FinancialYearInformationResponse(
    @SerialName("financial_year_title")
    val financialYearTitle: String,
    @SerialName("start_date")
    @Contextual
    val startDate: LocalDateTime?,
    @SerialName("end_date")
    @Contextual
    val endDate: LocalDateTime?
)
