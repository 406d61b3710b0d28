/*
 * Serializable payload combining report filters with page type and print columns; when decoding, a
 * missing page type becomes A4_LANDSCAPE and a missing column list becomes empty.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductTradeReportPrintRequest(
    @SerialName("filters")
    val filters: ProductTradeReportRequest,

    @SerialName("page_type")
    val pageType: PageType = PageType.A4_LANDSCAPE,

    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn> = ArrayList()
)
