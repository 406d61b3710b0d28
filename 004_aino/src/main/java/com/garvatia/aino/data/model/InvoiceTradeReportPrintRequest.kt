/*
 * Pairs report filters with a page layout and a list of printed columns for serialization,
 * defaulting to A4_LANDSCAPE with no columns.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceTradeReportPrintRequest(
    val filters: InvoiceTradeReportRequest,
    @SerialName("page_type") val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list") val printColumnList: MutableList<PrintColumn> = mutableListOf()
)
