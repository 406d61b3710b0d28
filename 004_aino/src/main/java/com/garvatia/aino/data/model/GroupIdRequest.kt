/*
 * Serializes an optional group id under the key group_id; null is allowed.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupIdRequest(
    @SerialName("group_id") val groupId: Long?
)
