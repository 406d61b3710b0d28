/*
 * Serializable request body carrying one required membership_id, renamed from the camelCase
 * property.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteMembershipRequest(
    @SerialName("membership_id")
    val membershipId: Long
)
