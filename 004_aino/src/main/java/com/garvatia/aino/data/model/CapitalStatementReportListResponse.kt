/*
 * Pairs decoded report rows with the count read from total_count, which is kept apart from
 * items.size.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CapitalStatementReportListResponse(
    val items: List<CapitalStatementReportItemResponse>,
    @SerialName("total_count")
    val totalCount: Int
)
