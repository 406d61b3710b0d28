/*
 * Bundles an invoice filter request, an optional page type, a column list and selected IDs into
 * one object that kotlinx.serialization maps to snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceListPrintRequest(
    @SerialName("filters")
    val filters: InvoiceListRequest,
    @SerialName("page_type")
    val pageType: PageType?,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn>,
    @SerialName("selected_ids")
    val selectedIds: List<Long>,
)
