/*
 * Serializes journal report filters under a "filters" key for Excel export requests.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JournalReportExportExcelRequest(
    @SerialName("filters")
    val filters: JournalReportRequest,
)
