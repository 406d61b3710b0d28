/*
 * Gathers a membership form's values into one serializable value; as a data class, two snapshots
 * are equal only when every field matches.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipAccessTimeRestrictionRequest
import com.garvatia.aino.data.model.MembershipDefaultsRequest
import kotlinx.serialization.Serializable

/**
 * Only this file can see it; permissions compare as a set, ignoring order, while each restriction
 * list compares element by element in order.
 */
@Serializable
private data class MembershipFormSnapshot(
    val countryCode: String,
    val phone: String,
    val type: BusinessMembershipType,
    val isEnabled: Boolean,
    val permissions: Set<String>,
    val restrictions: Map<String, List<Long>>,
    val accessTimeRestriction: MembershipAccessTimeRestrictionRequest,
    val defaults: MembershipDefaultsRequest
)
