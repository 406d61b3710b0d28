/*
 * Serializable print request that bundles list filters, an optional page type, the columns to
 * print and the selected document ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentListPrintRequest(
    @SerialName("filters")
    val filters: DocumentListRequest,
    @SerialName("page_type")
    val pageType: PageType?,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn>,
    @SerialName("selected_ids")
    val selectedIds: List<Long>
)
