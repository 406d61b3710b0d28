/*
 * Checks whether a moment falls inside a membership's access window. It applies a date range, a
 * weekday set and a daily time range, each only when its flag is set. Times of day are minutes
 * since midnight, which parseMinuteOfDay derives from "HH:mm" text.
 */
package com.garvatia.aino.security.membership

import java.util.Locale

import kotlinx.datetime.LocalDateTime

object MembershipAccessTimePolicy {
    const val MAX_MINUTE_OF_DAY = 24 * 60 - 1

    fun parseMinuteOfDay(value: String): Int? {
        if (value.length != 5 || value[2] != ':') return null
        if (value[0] !in '0'..'9' || value[1] !in '0'..'9' || value[3] !in '0'..'9' || value[4] !in '0'..'9') return null
        val hour = value[0].digitToInt() * 10 + value[1].digitToInt()
        val minute = value[3].digitToInt() * 10 + value[4].digitToInt()
        // For example, "09:30" gives 570, while "24:00" and "12:60" give null.
        return minute.takeIf { hour in 0..23 && minute in 0..59 }?.let { hour * 60 + minute }
    }

    fun isAllowed(
        now: LocalDateTime,
        hourlyEnabled: Boolean = false,
        startTimeMinute: Int? = 0,
        endTimeMinute: Int? = 0,
        weekdaysEnabled: Boolean = false,
        weekdays: Collection<String> = emptySet(),
        dateEnabled: Boolean = false,
        startDate: LocalDateTime? = null,
        endDate: LocalDateTime? = null
    ): Boolean {
        if (dateEnabled && (startDate == null || endDate == null || startDate > endDate || now > endDate || now < startDate)) {
            return false
        }
        if (weekdaysEnabled && now.dayOfWeek.name.lowercase(Locale.ROOT) !in weekdays) return false
        if (!hourlyEnabled) return true
        // Missing, out-of-range, equal or reversed bounds deny access, so a window cannot wrap
        // past midnight.
        if (
            startTimeMinute == null ||
            endTimeMinute == null ||
            startTimeMinute !in 0..MAX_MINUTE_OF_DAY ||
            endTimeMinute !in 0..MAX_MINUTE_OF_DAY ||
            startTimeMinute >= endTimeMinute
        ) {
            return false
        }
        val minute = now.hour * 60 + now.minute
        // Both ends are inclusive: with 540..1020, 17:00 passes but 17:01 does not.
        return minute in startTimeMinute..endTimeMinute
    }
}
