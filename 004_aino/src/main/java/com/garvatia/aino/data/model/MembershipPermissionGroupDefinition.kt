/*
 * Groups membership permission actions, in list order, under one group key.
 */
package com.garvatia.aino.data.model

data class MembershipPermissionGroupDefinition(
    val key: String,
    val actions: List<MembershipPermissionActionDefinition>
)
