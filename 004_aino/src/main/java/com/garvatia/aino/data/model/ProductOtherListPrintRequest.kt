/*
 * Bundles list filters, a page type and the print columns into one serializable print request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires all three keys.
 */
@Serializable
data class ProductOtherListPrintRequest(
    @SerialName("filters") val filters: ProductOtherListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>
)
