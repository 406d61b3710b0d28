/*
 * Serializable body for a print request, carrying transfer list filters, an optional page type,
 * print columns and selected ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferListPrintRequest(
    val filters: TransferListRequest,
    @SerialName("page_type") val pageType: PageType?,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
    @SerialName("selected_ids") val selectedIds: List<Long>,
)
