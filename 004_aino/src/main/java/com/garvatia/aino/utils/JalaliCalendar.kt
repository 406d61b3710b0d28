/*
 * Converts between Jalali dates and kotlinx LocalDate for Jalali years -61 through 3177. Every
 * operation rests on yearInfo, which walks the breakYears table to find the Gregorian date a
 * Jalali year starts on and whether it is leap. Month arithmetic then uses six 31-day months, five
 * 30-day months and a last month of 29 or 30 days.
 */
package com.garvatia.aino.utils

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

object JalaliCalendar {
    const val MIN_YEAR = -61
    const val MAX_YEAR = 3177

    private data class YearInfo(val firstDay: LocalDate, val isLeap: Boolean)

    private val breakYears = intArrayOf(
        -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
        1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178
    )

    private val firstSupportedDay: LocalDate by lazy {
        yearInfo(MIN_YEAR).firstDay
    }
    private val lastSupportedDay: LocalDate by lazy {
        val lastYear = yearInfo(MAX_YEAR)
        // Adds 365 days in a leap year or 364 otherwise, which lands on the last day of year 3177.
        lastYear.firstDay.plus(if (lastYear.isLeap) 365 else 364, DateTimeUnit.DAY)
    }

    fun isLeapYear(year: Int): Boolean = yearInfo(year).isLeap

    fun monthLength(year: Int, month: Int): Int {
        require(year in MIN_YEAR until 3178) { "Jalali year must be in -61..3177: $year" }
        return when (month) {
            in 1..6 -> 31
            in 7..11 -> 30
            12 -> if (isLeapYear(year)) 30 else 29
            else -> throw IllegalArgumentException("Invalid Jalali month: $month")
        }
    }

    fun toGregorian(date: JalaliDate): LocalDate {
        // Months 1 to 6 hold 31 days each (186 in total) and later months hold 30. For example,
        // month 8 day 5 gives 186 + 30 + 4 = 220 days after the year's first day.
        val daysBeforeMonth = if (date.month <= 6) (date.month - 1) * 31 else 186 + (date.month - 7) * 30
        return yearInfo(date.year).firstDay.plus(daysBeforeMonth + date.day - 1, DateTimeUnit.DAY)
    }

    fun fromGregorian(date: LocalDate): JalaliDate {
        require(date in firstSupportedDay..lastSupportedDay) {
            "Gregorian date is outside the supported Jalali range -61..3177: $date"
        }
        // Subtracting 621 picks the Jalali year that starts in the date's Gregorian year, and a
        // date before that start belongs to the previous year. The cap keeps the guess inside
        // yearInfo's range for the last supported days.
        var year = minOf(date.year - 621, MAX_YEAR)
        var firstDay = yearInfo(year).firstDay
        if (date < firstDay) {
            year -= 1
            firstDay = yearInfo(year).firstDay
        }
        val dayOfYear = firstDay.daysUntil(date)
        // For example, day 185 gives month 6 day 31, day 186 gives month 7 day 1, and day 365
        // gives month 12 day 30.
        return if (dayOfYear < 186) {
            JalaliDate(year, dayOfYear / 31 + 1, dayOfYear % 31 + 1)
        } else {
            val remaining = dayOfYear - 186
            JalaliDate(year, 7 + remaining / 30, remaining % 30 + 1)
        }
    }

    private fun yearInfo(year: Int): YearInfo {
        require(year in MIN_YEAR until 3178) { "Jalali year must be in -61..3177: $year" }
        val gregorianYear = year + 621
        var leapJ = -14
        var jp = breakYears.first()
        var jump = 0

        // The table ends at 3178 and the year is at most 3177, so the loop always breaks. That
        // leaves jp as the last break year not above the year and jump as the length of the
        // interval holding it.
        for (j in 1 until breakYears.size) {
            val jm = breakYears[j]
            jump = jm - jp
            if (year < jm) break
            leapJ += (jump / 33) * 8 + ((jump % 33) / 4)
            jp = jm
        }

        var n = year - jp
        leapJ += (n / 33) * 8 + (((n % 33) + 3) / 4)
        if ((jump % 33) == 4 && jump - n == 4) leapJ += 1

        val leapG = (gregorianYear / 4) - ((gregorianYear / 100 + 1) * 3 / 4) - 150
        val marchDay = 20 + leapJ - leapG
        if (jump - n < 6) n = n - jump + ((jump + 4) / 33) * 33
        val leap = ((((n + 1) % 33) - 1) % 4)

        return YearInfo(LocalDate(gregorianYear, 3, marchDay), leap == 0)
    }
}
