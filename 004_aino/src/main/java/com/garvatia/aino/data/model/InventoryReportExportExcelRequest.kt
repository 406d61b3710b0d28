/*
 * Serializable wrapper that places an InventoryReportRequest under the JSON key "filters".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryReportExportExcelRequest(

    @SerialName("filters") val filters: InventoryReportRequest

)
