/*
 * Links a restriction key to a selector type, which is null for own-record entries.
 */
package com.garvatia.aino.data.model

data class MembershipRestrictionDefinition(
    val key: String,
    val selectorType: MembershipRestrictionSelectorType? = null
)
