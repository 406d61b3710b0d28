/*
 * Serializable paging parameters, where pageSize is written under the JSON key page_size.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PageRequest(
    @SerialName("page") val page: Int,
    @SerialName("page_size") val pageSize: Int
)
