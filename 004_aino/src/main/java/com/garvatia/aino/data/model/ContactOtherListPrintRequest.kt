/*
 * Bundles list filters, a page type and the chosen print columns into one serializable print
 * request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so all three keys must be present.
 */
@Serializable
data class ContactOtherListPrintRequest(
    val filters: ContactOtherListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
)
