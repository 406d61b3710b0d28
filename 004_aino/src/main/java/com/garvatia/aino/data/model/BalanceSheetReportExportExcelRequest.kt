/*
 * Wraps balance sheet report filters for an Excel export request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With its empty default, expanded_item_ids may be absent when decoding, and a default Json
 * instance leaves it out when it is empty.
 */
@Serializable
data class BalanceSheetReportExportExcelRequest(
    @SerialName("filters") val filters: BalanceSheetReportRequest,
    @SerialName("expanded_item_ids") val expandedItemIds: List<Long> = emptyList()
)
