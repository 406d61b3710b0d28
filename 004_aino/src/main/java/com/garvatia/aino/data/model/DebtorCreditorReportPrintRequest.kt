/*
 * Wraps debtor/creditor report filters with print layout options into one serializable request
 * body.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults give A4 landscape pages and an empty mutable column list.
 */
@Serializable
data class DebtorCreditorReportPrintRequest(
    val filters: DebtorCreditorReportRequest,

    @SerialName("page_type")
    val pageType: PageType = PageType.A4_LANDSCAPE,

    @SerialName("print_column_list")
    val printColumnList: MutableList<PrintColumn> = mutableListOf()
)
