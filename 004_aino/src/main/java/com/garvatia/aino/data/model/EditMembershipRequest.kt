/*
 * Defines the JSON body for editing an existing business membership, serialized by
 * kotlinx.serialization under snake_case key names.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only membershipId and type must be given; the rest default to empty strings, enabled, empty
 * lists and fresh request objects, and whether those default values reach the JSON depends on the
 * Json instance's encodeDefaults setting.
 */
@Serializable
data class EditMembershipRequest(
    @SerialName("membership_id") val membershipId: Long,
    @SerialName("country_code") val countryCode: String = "",
    @SerialName("phone") val phone: String = "",
    @SerialName("type") val type: BusinessMembershipType,
    @SerialName("is_enabled") val isEnabled: Boolean = true,
    @SerialName("permissions") val permissions: List<String> = emptyList(),
    @SerialName("restrictions") val restrictions: List<MembershipRestrictionRequest> = emptyList(),
    @SerialName("access_time_restriction")
    val accessTimeRestriction: MembershipAccessTimeRestrictionRequest = MembershipAccessTimeRestrictionRequest(),
    @SerialName("defaults") val defaults: MembershipDefaultsRequest = MembershipDefaultsRequest(),
)
