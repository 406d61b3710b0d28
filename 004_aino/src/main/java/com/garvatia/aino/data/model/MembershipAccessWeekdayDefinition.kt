/*
 * Weekday entry holding only a key; as a data class it compares by value.
 */
package com.garvatia.aino.data.model

data class MembershipAccessWeekdayDefinition(
    val key: String
)
