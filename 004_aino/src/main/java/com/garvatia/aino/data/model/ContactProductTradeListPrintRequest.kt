/*
 * Bundles the trade list filters with a page type and the chosen print columns into one
 * serializable print request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactProductTradeListPrintRequest(
    @SerialName("filters") val filters: ContactProductTradeListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
)
