/*
 * Holds one business membership decoded from JSON through kotlinx.serialization, with each
 * snake_case key mapped to its Kotlin property and nested restriction, access-time and defaults
 * objects.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when membership_id or type is missing, but any other absent key takes its
 * default, so a payload without is_enabled yields true and missing lists come back empty.
 */
@Serializable
data class MembershipOperationResponse(
    @SerialName("membership_id") val membershipId: Long,
    @SerialName("country_code") val countryCode: String = "",
    @SerialName("phone") val phone: String = "",
    @SerialName("name") val name: String = "",
    @SerialName("type") val type: BusinessMembershipType,
    @SerialName("is_enabled") val isEnabled: Boolean = true,
    @SerialName("permissions") val permissions: List<String> = emptyList(),
    @SerialName("restrictions") val restrictions: List<MembershipRestrictionResponse> = emptyList(),
    @SerialName("access_time_restriction") val accessTimeRestriction: MembershipAccessTimeRestrictionResponse = MembershipAccessTimeRestrictionResponse(),
    @SerialName("defaults") val defaults: MembershipDefaultsResponse = MembershipDefaultsResponse(),
)
