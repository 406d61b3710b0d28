/*
 * Auto-lock choices that pair a stored preference string with an inactivity duration, and decide
 * whether the app should lock.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.utils.getMillisecond

enum class AutoLockOption(
    val preferenceValue: String,
    val durationMillis: Long?,
) {
    DISABLED("disabled", null),
    ONE_MINUTE("one_minute", 60_000L),
    FIVE_MINUTES("five_minutes", 5 * 60_000L),
    ONE_HOUR("one_hour", 60 * 60_000L),
    FIVE_HOURS("five_hours", 5 * 60 * 60_000L),
    IMMEDIATE("immediate", 0L);

    fun shouldLock(lastActiveAt: Long, currentTime: Long = getMillisecond()): Boolean {
        // A zero or negative last-activity time locks only under IMMEDIATE.
        if (lastActiveAt <= 0L) {
            return this == IMMEDIATE
        }
        // Timed options lock once the elapsed time reaches the duration: ONE_MINUTE with
        // lastActiveAt 1000 locks from currentTime 61000.
        return when (this) {
            DISABLED -> false
            IMMEDIATE -> true
            else -> durationMillis != null && currentTime - lastActiveAt >= durationMillis
        }
    }

    companion object {
        /**
         * Null, blank or unmatched strings give DISABLED.
         */
        fun fromPreference(value: String?): AutoLockOption {
            if (value.isNullOrBlank()) {
                return DISABLED
            }
            return entries.firstOrNull { it.preferenceValue == value } ?: DISABLED
        }
    }
}
