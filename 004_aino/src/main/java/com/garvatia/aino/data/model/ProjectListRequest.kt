/*
 * Carries the filters for a project list request, serialized with snake_case keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * name has no default value, so callers must always pass it, even as null.
 */
@Serializable
data class ProjectListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    val name: String?,
    @SerialName("include_without_project_option")
    val includeWithoutProjectOption: Boolean = false,
)
