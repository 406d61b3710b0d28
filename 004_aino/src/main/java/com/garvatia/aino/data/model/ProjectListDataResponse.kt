/*
 * Wraps the JSON array under project_list as a list of ProjectItemResponse entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectListDataResponse(
    @SerialName("project_list") val projectList: List<ProjectItemResponse>,
)
