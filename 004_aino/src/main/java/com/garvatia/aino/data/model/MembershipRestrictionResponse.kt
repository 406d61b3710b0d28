/*
 * Decodes a restriction key with its target ids and target details; either list decodes as empty
 * when missing.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipRestrictionResponse(
    val key: String,
    @SerialName("target_ids") val targetIds: List<Long> = emptyList(),
    val targets: List<MembershipRestrictionTargetResponse> = emptyList()
)
