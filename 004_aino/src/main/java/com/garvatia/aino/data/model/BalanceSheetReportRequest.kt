/*
 * Carries an optional start and end date for a balance sheet report.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Either date may be null, and both default to null.
 */
@Serializable
data class BalanceSheetReportRequest(
    @SerialName("start_date")
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    val endDate: LocalDate? = null,
)
