/*
 * Describes one membership entry as decoded by kotlinx.serialization, with snake_case JSON keys
 * mapped to Kotlin names through SerialName.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with default values may be missing from the JSON and then take those defaults. The
 * last active date is parsed as a local date-time with no time zone.
 */
@Serializable
data class MembershipItemResponse(
    val id: Long,
    val name: String,
    @SerialName("country_code")
    val countryCode: String = "",
    val phone: String,
    val accept: BusinessInvite,
    val type: BusinessMembershipType,
    @SerialName("is_enabled")
    val isEnabled: Boolean = true,
    val permissions: List<String> = emptyList(),
    val restrictions: List<MembershipRestrictionResponse> = emptyList(),
    @SerialName("access_time_restriction")
    val accessTimeRestriction: MembershipAccessTimeRestrictionResponse = MembershipAccessTimeRestrictionResponse(),
    val defaults: MembershipDefaultsResponse = MembershipDefaultsResponse(),
    @SerialName("last_active_date")
    val lastActiveDate: LocalDateTime?,
)
