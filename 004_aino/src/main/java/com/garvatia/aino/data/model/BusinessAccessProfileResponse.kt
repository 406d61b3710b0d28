/*
 * Reads a member's business access profile from JSON and answers permission, restriction and
 * access-time questions about it. Owner and manager types skip restriction and time-window checks
 * here, while each permission check is passed to MembershipAccessPolicy with the type, granted
 * keys and restriction keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.security.membership.MembershipAccessPolicy
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessAccessProfileResponse(
    @SerialName("membership_id") val membershipId: Long = 0L,
    @SerialName("type") val type: BusinessMembershipType = BusinessMembershipType.OWNER,
    @SerialName("permissions") val permissions: List<String> = emptyList(),
    @SerialName("restrictions") val restrictions: List<MembershipRestrictionResponse> = emptyList(),
    @SerialName("access_time_restriction") val accessTimeRestriction: MembershipAccessTimeRestrictionResponse = MembershipAccessTimeRestrictionResponse(),
    @SerialName("defaults") val defaults: MembershipDefaultsResponse = MembershipDefaultsResponse(),
) {
    val isOwner: Boolean
        get() = type == BusinessMembershipType.OWNER

    val isManager: Boolean
        get() = type == BusinessMembershipType.MANAGER

    fun hasPermission(key: String): Boolean {
        // Only restriction keys reach the policy; their target IDs are ignored by this check.
        return MembershipAccessPolicy.hasPermission(type, key, permissions, restrictions.map { it.key })
    }

    fun hasAnyPermission(keys: Iterable<String>): Boolean {
        // Stops at the first granted key; an empty iterable returns false.
        return keys.any(::hasPermission)
    }

    fun hasPermissionPrefix(prefix: String): Boolean {
        // Owners and managers are checked against every known operation key
        val source = if (isOwner || isManager) MembershipPermissionCatalog.operationKeys else permissions
        // A key counts only if it matches the prefix and also passes the policy check.
        return source.any { it.startsWith(prefix) && hasPermission(it) }
    }

    fun restrictionTargetIds(key: String): Set<Long> {
        if (isOwner || isManager) return emptySet()

        // Merges target IDs from every restriction sharing this key into one deduplicated set; an
        // empty result does not tell a restricted role from an unrestricted one, so use
        // hasRestriction for that.
        return restrictions
            .asSequence()
            .filter { restriction -> restriction.key == key }
            .flatMap { restriction -> restriction.targetIds }
            .toSet()
    }

    fun hasRestriction(key: String): Boolean {
        if (isOwner || isManager) return false

        return restrictions.any { restriction -> restriction.key == key }
    }

    fun hasAccessTimeRestriction(): Boolean {
        if (isOwner || isManager) return false

        return accessTimeRestriction.isEnabled
    }

    fun isAccessTimeAllowed(now: LocalDateTime): Boolean {
        // Owners and managers pass at any time; others defer to the configured window.
        if (isOwner || isManager) return true

        return accessTimeRestriction.isAllowed(now)
    }
}
