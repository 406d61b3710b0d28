/*
 * Serializable request that pairs the cheque list filters with an optional page type and the
 * columns to print.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChequeListPrintRequest(
    val filters: ChequeListRequest,
    @SerialName("page_type") val pageType: PageType?,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
)
