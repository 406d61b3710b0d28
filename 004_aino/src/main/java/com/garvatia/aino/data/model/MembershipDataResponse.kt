/*
 * Maps the JSON key "membership_list" to membershipList; an absent key yields an empty list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipDataResponse(
    @SerialName("membership_list") val membershipList: List<MembershipItemResponse> = ArrayList(),
)
