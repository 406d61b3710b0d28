/*
 * Serializes a CapitalStatementReportRequest nested under the "filters" key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CapitalStatementReportExportExcelRequest(
    val filters: CapitalStatementReportRequest
)
