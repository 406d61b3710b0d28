/*
 * Bundles a draft-list print request: a ProductDraftListRequest sent as filters, a page type and
 * the columns to print.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductDraftListPrintRequest(
    @SerialName("filters") val filters: ProductDraftListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>
)
