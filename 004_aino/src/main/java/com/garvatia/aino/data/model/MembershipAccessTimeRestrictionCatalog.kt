/*
 * Fixed catalog of seven weekday definitions, ordered Sunday to Saturday, with a derived key set
 * and a lookup by key.
 */
package com.garvatia.aino.data.model

object MembershipAccessTimeRestrictionCatalog {
    const val MAX_EDIT_DEADLINE_MINUTES = 999999

    val weekdays: List<MembershipAccessWeekdayDefinition> = listOf(
        MembershipAccessWeekdayDefinition(
            key = "sunday"
        ),
        MembershipAccessWeekdayDefinition(
            key = "monday"
        ),
        MembershipAccessWeekdayDefinition(
            key = "tuesday"
        ),
        MembershipAccessWeekdayDefinition(
            key = "wednesday"
        ),
        MembershipAccessWeekdayDefinition(
            key = "thursday"
        ),
        MembershipAccessWeekdayDefinition(
            key = "friday"
        ),
        MembershipAccessWeekdayDefinition(
            key = "saturday"
        )
    )

    /**
     * Computed once; weekdays must stay declared above this line, because object properties
     * initialise in declaration order.
     */
    val weekdayKeys: Set<String> = weekdays.map { it.key }.toSet()

    /**
     * Linear scan that returns null for unknown or differently cased keys, such as "Monday".
     */
    fun weekdayFor(key: String): MembershipAccessWeekdayDefinition? {
        return weekdays.firstOrNull { it.key == key }
    }
}
