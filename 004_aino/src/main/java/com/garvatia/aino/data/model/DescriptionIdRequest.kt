/*
 * Serializable request body with a single description_id, which may be null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DescriptionIdRequest(
    @SerialName("description_id")
    val descriptionId: Long?
)
