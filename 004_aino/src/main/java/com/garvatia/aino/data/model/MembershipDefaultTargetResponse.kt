/*
 * Deserializes a membership target with a required id and name; an absent "group_id" becomes null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipDefaultTargetResponse(
    val id: Long,
    val name: String,
    @SerialName("group_id") val groupId: Long? = null,
)
