/*
 * Wraps ledger report filters with print layout options as one serializable request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted fields default to A4 landscape and an empty column list.
 */
@Serializable
data class GeneralLedgerReportPrintRequest(
    @SerialName("filters") val filters: GeneralLedgerReportRequest,
    @SerialName("page_type") val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn> = arrayListOf(),
)
