/*
 * Request body for printing an invoice summary by contact, carrying the report filters plus page
 * layout and chosen columns.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If left out, the page type defaults to A4 landscape and the column list is empty; JSON keys use
 * snake_case.
 */
@Serializable
data class InvoiceSummaryByContactPrintRequest(
    val filters: InvoiceSummaryByContactRequest,
    @SerialName("page_type") val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn> = mutableListOf()
)
