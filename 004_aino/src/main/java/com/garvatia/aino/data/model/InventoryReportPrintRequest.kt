/*
 * Serializable print request pairing report filters with a page type, A4_LANDSCAPE by default, and
 * the columns to print.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryReportPrintRequest(
    val filters: InventoryReportRequest,
    @SerialName("page_type") val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list") val printColumnList: MutableList<PrintColumn> = mutableListOf(),
)
