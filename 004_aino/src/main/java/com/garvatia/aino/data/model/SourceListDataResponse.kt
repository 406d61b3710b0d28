/*
 * Response data holding the sources, read from the JSON key source_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SourceListDataResponse(
    @SerialName("source_list")
    val sourceList: List<SourceItemResponse>
)
