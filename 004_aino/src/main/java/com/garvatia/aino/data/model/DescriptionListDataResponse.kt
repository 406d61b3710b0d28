/*
 * Wraps the required JSON "description_list" array and decodes each element as a
 * DescriptionItemResponse.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DescriptionListDataResponse(
    @SerialName("description_list")
    val descriptionList: List<DescriptionItemResponse>
)
