/*
 * Carries a restriction key and its target ids, serialized as target_ids; omitted ids default to
 * an empty list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipRestrictionRequest(
    val key: String,
    @SerialName("target_ids") val targetIds: List<Long> = emptyList()
)
