/*
 * Serializable body carrying one required, non-null membership id under the key membership_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipIdRequest(
    @SerialName("membership_id") val membershipId: Long,
)
