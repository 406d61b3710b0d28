/*
 * Wraps a nullable project ID, serialized under the project_id key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectIdRequest(
    @SerialName("project_id") val projectId: Long?,
)
