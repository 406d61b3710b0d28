package com.garvatia.aino.utils

/**
 * A date of the Jalali (Solar Hijri) calendar; JalaliCalendar converts it to and from Gregorian.
 */
data class JalaliDate(
    val year: Int,
    val month: Int,
    val day: Int,
)
