/*
 * Wraps an existing report request so that, once serialized, it sits under one "filters" key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DebtorCreditorReportExportExcelRequest(
    @SerialName("filters")
    val filters: DebtorCreditorReportRequest
)
