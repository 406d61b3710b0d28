/*
 * Bundles the list filters, a page type and the columns to print into one JSON request with
 * snake_case keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactDraftListPrintRequest(
    @SerialName("filters")
    val filters: ContactDraftListRequest,
    @SerialName("page_type")
    val pageType: PageType,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn>,
)
