package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A tree request asks for the whole group tree at once, so its page fields stay null.
 */
@Serializable
data class GroupListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("group_type") val groupType: GroupType?,
    val name: String?,
    val tree: Boolean,
    @SerialName("root_only") val rootOnly: Boolean = false,
)
