/*
 * Carries a project's name and default flag for serialization, with projectId allowed to stay
 * null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectOperationRequest(
    @SerialName("project_id")
    val projectId: Long? = null,
    val name: String,
    @SerialName("is_default")
    val isDefault: Boolean,
)
