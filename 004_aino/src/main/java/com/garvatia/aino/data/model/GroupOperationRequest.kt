/*
 * Serializable payload naming a group, its type and an optional parent.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable id and parent fields default to null, so callers may omit them.
 */
@Serializable
data class GroupOperationRequest(
    @SerialName("group_id") val groupId: Long? = null,
    val name: String,
    val type: GroupType,
    @SerialName("group_parent_id") val groupParentId: Long? = null,
    @SerialName("group_parent_name") val groupParentName: String? = null
)
