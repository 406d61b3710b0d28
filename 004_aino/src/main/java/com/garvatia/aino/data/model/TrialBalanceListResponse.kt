/*
 * Decoded trial balance list holding its item rows, the total_count value and a separate totals
 * object.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrialBalanceListResponse(
    val items: List<TrialBalanceItemResponse>,
    @SerialName("total_count")
    val totalCount: Int,
    val totals: TrialBalanceTotalsResponse
)
