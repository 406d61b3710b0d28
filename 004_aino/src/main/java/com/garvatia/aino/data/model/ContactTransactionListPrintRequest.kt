/*
 * Combines the transaction list filters, a page type and the columns to print into one
 * serializable request; the last two fields use snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactTransactionListPrintRequest(
    val filters: ContactTransactionListRequest,
    @SerialName("page_type") val pageType: PageType,
    @SerialName("print_column_list") val printColumnList: List<PrintColumn>,
)
