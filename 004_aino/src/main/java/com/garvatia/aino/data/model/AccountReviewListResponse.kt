/*
 * Holds account review rows decoded from JSON together with a separately reported total.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountReviewListResponse(
    @SerialName("items")
   val items: List<AccountReviewItemResponse>,
    @SerialName("total_count")
    val totalCount: Int,
)
