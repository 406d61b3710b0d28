/*
 * Source list request: optional page, page_size, name and source_type filter, all null by default.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SourceListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    val name: String? = null,
    @SerialName("source_type") val sourceType: SourceType? = null,
)
