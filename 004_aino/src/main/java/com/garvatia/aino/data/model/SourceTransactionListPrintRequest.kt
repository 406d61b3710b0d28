/*
 * Bundles list filters, a page type and the columns to print into one serializable request, with
 * each part sent under its own JSON key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SourceTransactionListPrintRequest(
    @SerialName("filters") val filters: SourceTransactionListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>
)
