/*
 * Serializable wrapper that holds the list of other-balance items from a response.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OtherBalanceDataResponse(
    val list: List<OtherBalanceItemResponse>,
)
