/*
 * Serializable request for printing a contact list: the list filters, an optional page type, the
 * columns to print and the selected contact IDs.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactListPrintRequest(
    val filters: ContactListRequest,
    @SerialName("page_type")
    val pageType: PageType?,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn>,
    @SerialName("selected_ids")
    val selectedIds: List<Long>
)
