/*
 * Serializable print request that pairs the cash flow list filters with an optional page type, the
 * columns to print and the selected row ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashFlowListPrintRequest(
    @SerialName("filters")
    val filters: CashFlowListRequest,
    @SerialName("page_type")
     val pageType: PageType?,
    @SerialName("print_column_list")
     val printColumnList: List<PrintColumn>,
    @SerialName("selected_ids")
     val selectedIds: List<Long>,
)
