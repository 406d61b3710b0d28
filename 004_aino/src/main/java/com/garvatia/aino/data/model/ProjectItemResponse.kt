/*
 * Holds one project entry decoded with kotlinx.serialization, reading the JSON key is_default into
 * isDefault.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectItemResponse(
    val id: Long,
    val name: String,
    @SerialName("is_default") val isDefault: Boolean,
)
