/*
 * Holds one serialized entry as an id and name, decoded by kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipRestrictionTargetResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("name")
    val name: String
)
