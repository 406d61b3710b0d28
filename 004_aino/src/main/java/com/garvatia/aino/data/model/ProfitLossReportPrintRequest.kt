/*
 * Pairs profit-and-loss filters with a page type and expanded item ids for JSON.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding JSON that lacks expanded_item_ids yields an empty list instead of failing.
 */
@Serializable
data class ProfitLossReportPrintRequest(
    @SerialName("filters")
    val filters: ProfitLossReportRequest,

    @SerialName("page_type")
    val pageType: PageType,

    @SerialName("expanded_item_ids")
    val expandedItemIds: List<Long> = emptyList(),
)
