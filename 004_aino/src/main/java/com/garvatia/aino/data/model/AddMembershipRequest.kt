/*
 * Holds the JSON body for adding a membership, with snake_case keys set through
 * kotlinx.serialization's SerialName.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must give countryCode, phone and type. The rest default to enabled, with empty
 * permission and restriction lists and a default-built time restriction and defaults object.
 */
@Serializable
data class AddMembershipRequest(
    @SerialName("country_code") val countryCode: String,
    @SerialName("phone") val phone: String,
    @SerialName("type") val type: BusinessMembershipType,
    @SerialName("is_enabled") val isEnabled: Boolean = true,
    @SerialName("permissions") val permissions: List<String> = emptyList(),
    @SerialName("restrictions") val restrictions: List<MembershipRestrictionRequest> = emptyList(),
    @SerialName("access_time_restriction") val accessTimeRestriction: MembershipAccessTimeRestrictionRequest = MembershipAccessTimeRestrictionRequest(),
    @SerialName("defaults") val defaults: MembershipDefaultsRequest = MembershipDefaultsRequest()
)
