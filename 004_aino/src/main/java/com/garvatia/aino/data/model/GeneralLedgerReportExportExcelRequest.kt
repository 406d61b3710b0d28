/*
 * Serializes the ledger report filters nested under a single filters key for the Excel export
 * request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GeneralLedgerReportExportExcelRequest(
    @SerialName("filters") val filters: GeneralLedgerReportRequest,
)
