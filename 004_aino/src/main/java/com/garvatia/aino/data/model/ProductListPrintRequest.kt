/*
 * Serializable print-request body combining product-list filters, an optional page type, the
 * columns to print and the selected ids, all under snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductListPrintRequest(
    @SerialName("filters") val filters: ProductListRequest,
    @SerialName("page_type") val pageType: PageType?,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
    @SerialName("selected_ids") val selectedIds: List<Long>
)
