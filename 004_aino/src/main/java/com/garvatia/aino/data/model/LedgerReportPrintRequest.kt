/*
 * Serializable print request that pairs ledger report filters with a page type and the columns to
 * print, using JSON keys in snake case.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only filters is required; page type defaults to A4_LANDSCAPE and the column list starts empty
 * but mutable.
 */
@Serializable
data class LedgerReportPrintRequest(
    @SerialName("filters")
    val filters: LedgerReportRequest,
    @SerialName("page_type")
    val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list")
    val printColumnList: MutableList<PrintColumn> = mutableListOf(),
)
