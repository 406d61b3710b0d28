/*
 * Serializes a salary list print request made of filters, an optional page type, print columns and
 * selected ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * includeRows has no SerialName, so its JSON key is its Kotlin name, and it is left out when false
 * unless encodeDefaults is on.
 */
@Serializable
data class SalaryListPrintRequest(
    val includeRows: Boolean = false,
    @SerialName("filters")
    val filters: SalaryListRequest,
    @SerialName("page_type")
    val pageType: PageType?,


    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn>,

    @SerialName("selected_ids")
    val selectedIds: List<Long>
)
