/*
 * Holds the string key that identifies one membership permission action.
 */
package com.garvatia.aino.data.model

data class MembershipPermissionActionDefinition(
    val key: String
)
