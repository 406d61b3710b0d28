/*
 * Decides whether a membership may perform an operation listed in the permission catalog. Owner
 * and manager types pass every listed key, while other types need the key granted explicitly. The
 * previous-years key is also refused whenever a targeted restriction is present. A
 * dependency-aware check walks the catalog's dependencies through a supplied predicate.
 */
package com.garvatia.aino.security.membership

import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipPermissionCatalog
import com.garvatia.aino.data.model.MembershipRestrictionCatalog

object MembershipAccessPolicy {
    const val PREVIOUS_FINANCIAL_YEARS_PERMISSION = "settings.previous_years"

    fun hasFullAccess(type: BusinessMembershipType): Boolean =
        type == BusinessMembershipType.OWNER || type == BusinessMembershipType.MANAGER

    fun hasTargetedRestrictions(restrictionKeys: Collection<String>): Boolean =
        restrictionKeys.any(MembershipRestrictionCatalog.targetedOperationKeys::contains)

    /**
     * Keys outside the catalog fail even for full access, and restrictionKeys only affects the
     * previous-years key.
     */
    fun hasPermission(
        type: BusinessMembershipType,
        key: String,
        permissionKeys: Collection<String>,
        restrictionKeys: Collection<String> = emptySet()
    ): Boolean = key in MembershipPermissionCatalog.operationKeys &&
        (hasFullAccess(type) ||
            (key in permissionKeys &&
                (key != PREVIOUS_FINANCIAL_YEARS_PERMISSION || !hasTargetedRestrictions(restrictionKeys))))

    fun hasPermissionWithDependencies(
        key: String,
        hasPermission: (String) -> Boolean
    ): Boolean {
        if (key !in MembershipPermissionCatalog.operationKeys) return false
        val checked = mutableSetOf<String>()
        fun check(permission: String): Boolean {
            // An already visited key counts as passed, so cycles in the dependency graph
            // terminate.
            if (!checked.add(permission)) return true
            return hasPermission(permission) &&
                MembershipPermissionCatalog.dependenciesFor(permission)
                    .filter(MembershipPermissionCatalog.operationKeys::contains)
                    .all(::check)
        }
        return check(key)
    }
}
