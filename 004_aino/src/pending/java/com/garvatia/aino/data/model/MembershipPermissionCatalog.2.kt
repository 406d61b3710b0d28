package com.garvatia.aino.data.model

import com.garvatia.aino.security.membership.MembershipAccessPolicy

object MembershipPermissionCatalog {
    private fun action(key: String) = MembershipPermissionActionDefinition(key = key)
    /**
     * Action keys are prefixed with the group key, so action "view" in group "sale_invoice"
     * becomes "sale_invoice.view".
     */
    private fun group(key: String, vararg actions: MembershipPermissionActionDefinition): MembershipPermissionGroupDefinition =
        MembershipPermissionGroupDefinition(
            key = key,
            actions = actions.map { it.copy(key = "$key.${it.key}") }
        )

    val groups: List<MembershipPermissionGroupDefinition>

    val allKeys: Set<String>
    val operationGroups: List<MembershipPermissionGroupDefinition> get() = operationGroupsDelegate.value
    /**
     * Computed once on first access. Each group's "<group>.add_and_convert" action is dropped, so
     * those keys are in allKeys but never in operationKeys.
     */
    private val operationGroupsDelegate = lazy {
        groups.map { group ->
            group.copy(actions = group.actions.filter { it.key != "${group.key}.add_and_convert" })
        }
    }
    val operationKeys: Set<String> get() = operationKeysDelegate.value
    private val operationKeysDelegate = lazy {
        operationGroups.flatMap { group -> group.actions.map { it.key } }.toSet()
    }
    val operationActionKeysByGroup: Map<String, Set<String>>
    val operationGroupKeys: Set<String>
    val dependencyMap: Map<String, Set<String>>
    private val dependentMap: Map<String, Set<String>>

    fun defaultPermissionsFor(type: BusinessMembershipType): Set<String> =
        when (type) {
            BusinessMembershipType.OWNER,
            BusinessMembershipType.MANAGER -> allKeys
            BusinessMembershipType.READONLY -> readOnlyPermissions()
            BusinessMembershipType.ONLY_INVOICE -> invoiceOnlyPermissions()
            BusinessMembershipType.ACCOUNTANTS -> accountantPermissions()
            BusinessMembershipType.STANDARD -> standardPermissions()
        }

    fun normalizeSelection(permissionKeys: Set<String>): Set<String> {
        val result = LinkedHashSet<String>()
        // Copying the known keys first keeps the caller's order. The loop below only appends their
        // transitive dependencies, and unknown keys are dropped.
        permissionKeys.filterTo(result) { it in allKeys }
        permissionKeys.forEach { key ->
            addWithDependencies(key, result, mutableSetOf())
        }
        return result
    }

    fun operationPermissionsFor(permissionKeys: Set<String>): Set<String> =
        permissionKeys.filterTo(LinkedHashSet()) { it in operationKeys }

    fun normalizeOperationSelection(permissionKeys: Set<String>): Set<String> =
        operationPermissionsFor(normalizeSelection(permissionKeys))

    fun sanitizeSubmittedOperationSelection(permissionKeys: Set<String>): Set<String> {
        val requested = operationPermissionsFor(permissionKeys)
        // Keep only requested permissions that the access policy grants when checked
        // against the requested set alone.
        val accepted = requested.filterTo(LinkedHashSet()) { key ->
            MembershipAccessPolicy.hasPermissionWithDependencies(key, { requested.contains(it) })
        }
        // Normalizing adds the transitive dependencies of the accepted keys and removes anything
        // outside operationKeys.
        return normalizeOperationSelection(accepted)
    }

    fun selectPermission(permissionKey: String, currentSelection: Set<String>): Set<String> =
        normalizeSelection(currentSelection + permissionKey)

    fun unselectPermission(permissionKey: String, currentSelection: Set<String>): Set<String> {
        val toRemove = LinkedHashSet<String>()
        // Removing a key also removes every key that depends on it, directly or transitively.
        addWithDependents(permissionKey, toRemove, mutableSetOf())
        // Unknown keys in the current selection are dropped along with the removed ones.
        return currentSelection.filterTo(LinkedHashSet()) { it in allKeys && it !in toRemove }
    }

    fun dependenciesFor(permissionKey: String): Set<String> = dependencyMap[permissionKey].orEmpty()

    fun dependentsFor(permissionKey: String): Set<String> = dependentMap[permissionKey].orEmpty()

    private fun addWithDependencies(
        permissionKey: String,
        target: MutableSet<String>,
        visiting: MutableSet<String>
    ) {
        // The visiting set stops recursion on cyclic dependencies. A key outside allKeys adds
        // nothing and is not followed.
        if (permissionKey !in allKeys || !visiting.add(permissionKey)) return
        target.add(permissionKey)
        dependenciesFor(permissionKey).forEach { dependency ->
            addWithDependencies(dependency, target, visiting)
        }
    }

    private fun addWithDependents(
        permissionKey: String,
        target: MutableSet<String>,
        visiting: MutableSet<String>
    ) {
        if (permissionKey !in allKeys || !visiting.add(permissionKey)) return
        target.add(permissionKey)
        dependentsFor(permissionKey).forEach { dependent ->
            addWithDependents(dependent, target, visiting)
        }
    }

    private fun readOnlyPermissions(): Set<String> {
        val result = operationGroups
            .flatMap { group ->
                if (group.key == "reports" || group.key == "dashboard") {
                    group.actions
                } else {
                    group.actions.filter { it.key.endsWith(".view") }
                }
            }
            .mapTo(LinkedHashSet()) { it.key }

        // Extra permissions granted to read-only members beyond the view actions.
        result.add("receive.other")
        result.add("payment.other")
        result.add("received_cheque.transactions_view")
        result.add("paid_cheque.transactions_view")
        result.add("sale_invoice.invoice_profit")
        result.add("settings.previous_years")
        result.add("contact.account_card")
        result.add("product.account_card")

        // The extras get the same check as a submitted selection, so one the access policy does
        // not grant against this set is dropped.
        return sanitizeSubmittedOperationSelection(result)
    }

}
