/*
 * Serializes a print request that pairs the transaction list filters with a page type and the
 * chosen columns.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductTransactionListPrintRequest(
    @SerialName("filters") val filters: ProductTransactionListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
)
