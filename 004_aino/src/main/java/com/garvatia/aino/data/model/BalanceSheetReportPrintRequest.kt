/*
 * Bundles the balance sheet report filters with a page type and expanded item ids into one
 * serializable print request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitting expandedItemIds gives an empty list.
 */
@Serializable
data class BalanceSheetReportPrintRequest(
    @SerialName("filters")
    val filters: BalanceSheetReportRequest,
    @SerialName("page_type")
    val pageType: PageType,
    @SerialName("expanded_item_ids")
    val expandedItemIds: List<Long> = emptyList(),
)
