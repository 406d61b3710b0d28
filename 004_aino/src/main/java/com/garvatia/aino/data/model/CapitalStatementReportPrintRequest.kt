/*
 * Wraps capital statement report filters with print settings, serialized under snake_case keys,
 * defaulting to A4 landscape and no columns.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CapitalStatementReportPrintRequest(
    val filters: CapitalStatementReportRequest,
    @SerialName("page_type")
    val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn> = ArrayList()
)
