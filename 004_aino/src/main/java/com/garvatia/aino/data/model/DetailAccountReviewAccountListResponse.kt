/*
 * Decodes a JSON object with a list of account review items and a count read from the total_count
 * key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetailAccountReviewAccountListResponse(
    val items: List<DetailAccountReviewAccountItemResponse>,
    @SerialName("total_count") val totalCount: Int
)
