/*
 * Body for an Excel export request, carrying only ledger report filters under the key "filters".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LedgerReportExportExcelRequest(
    @SerialName("filters") val filters: LedgerReportRequest
)
