/*
 * Describes a request for a list of memberships: a sort order plus optional filters on name,
 * phone, membership type, enabled state and invite. The order defaults to NAME_ASC, and each
 * filter defaults to null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is serialized under its SerialName key rather than its Kotlin name, so orderColumn
 * is sent as "order".
 */
@Serializable
data class MembershipListRequest(
    @SerialName("order") val orderColumn: MembershipOrderColumn = MembershipOrderColumn.NAME_ASC,
    @SerialName("name") val name: String? = null,
    @SerialName("name_filter_type") val nameFilterType: FilterType? = null,
    @SerialName("phone") val phone: String? = null,
    @SerialName("phone_filter_type") val phoneFilterType: FilterType? = null,
    @SerialName("type") val type: BusinessMembershipType? = null,
    @SerialName("is_enabled") val isEnabled: Boolean? = null,
    @SerialName("accept") val accept: BusinessInvite? = null,
)
