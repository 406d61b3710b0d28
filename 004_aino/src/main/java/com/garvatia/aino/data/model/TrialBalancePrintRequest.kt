/*
 * Bundles trial balance filters with print settings into one serializable payload, defaulting to
 * A4 landscape with no chosen columns or expanded accounts.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only filters must be present; any other absent field takes its default.
 */
@Serializable
data class TrialBalancePrintRequest(
    @SerialName("filters")
    val filters: TrialBalanceRequest,
    @SerialName("page_type")
    val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn> = mutableListOf(),
    @SerialName("expanded_account_ids")
    val expandedAccountIds: List<Long> = emptyList(),
)
