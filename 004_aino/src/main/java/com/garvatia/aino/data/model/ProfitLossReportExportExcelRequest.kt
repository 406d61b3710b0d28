/*
 * Serializable request pairing profit-loss report filters with the item ids to expand in an Excel
 * export.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing "expanded_item_ids" key falls back to an empty list.
 */
@Serializable
data class ProfitLossReportExportExcelRequest(
    val filters: ProfitLossReportRequest,
    @SerialName("expanded_item_ids")
    val expandedItemIds: List<Long> = emptyList()
)
