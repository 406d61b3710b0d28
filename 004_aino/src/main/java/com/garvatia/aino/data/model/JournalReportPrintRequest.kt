/*
 * Request body that pairs journal report filters with print page layout and column choices.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted fields default to A4 landscape with an empty column list.
 */
@Serializable
data class JournalReportPrintRequest(
    @SerialName("filters") val filters: JournalReportRequest,
    @SerialName("page_type") val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn> = ArrayList()
)
