package com.garvatia.aino.utils

import com.garvatia.aino.data.model.CalendarType
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus

/**
 * Class for safe Gregorian <-> Jalali conversions.
 * Accepts Gregorian dates and returns Jalali, or accepts Jalali dates and returns Gregorian values.
 */
class DateHelper private constructor(
    private val calendarType: CalendarType,
    val gregorianDate: LocalDate,
    convertedJalaliDate: JalaliDate? = null
) {

    /**
     * Lazy so that non-Jalali instances skip the conversion until it is read. JALALI factories
     * pass it in already computed.
     */
    val jalaliDate: JalaliDate by lazy {
        convertedJalaliDate ?: JalaliCalendar.fromGregorian(gregorianDate)
    }

    /**
     * year, month and day follow calendarType, while gregorianDate always holds the same day.
     */
    val year: Int get() = if (calendarType == CalendarType.JALALI) jalaliDate.year else gregorianDate.year

    val month: Int
        get() =
            if (calendarType == CalendarType.JALALI) jalaliDate.month else gregorianDate.month.number

    val day: Int get() = if (calendarType == CalendarType.JALALI) jalaliDate.day else gregorianDate.day

    val isLeapYear: Boolean
        get() =
            if (calendarType == CalendarType.JALALI) isJalaliLeapYear(year)
            else isGregorianLeapYear(year)

    val monthLength: Int get() = monthLength(calendarType, year, month)

    /**
     * kotlinx DayOfWeek ordinals start at MONDAY, so 1 is Monday and 7 is Sunday, whatever the
     * calendarType.
     */
    val dayOfWeek: Int get() = gregorianDate.dayOfWeek.ordinal + 1

    fun startOfMonth(): DateHelper = fromDate(calendarType, year, month, 1)

    fun endOfMonth(): DateHelper = fromDate(calendarType, year, month, monthLength)

    fun startOfYear(): DateHelper = fromDate(calendarType, year, 1, 1)

    fun endOfYear(): DateHelper =
        fromDate(calendarType, year, 12, monthLength(calendarType, year, 12))

    /**
     * Month units go through shiftMonths so the shift happens in the active calendar. Day units do
     * not depend on the calendar, so they use the Gregorian date.
     */
    fun plus(value: Int, unit: DateTimeUnit.DateBased): DateHelper =
        when (unit) {
            is DateTimeUnit.MonthBased -> shiftMonths(value.toLong() * unit.months)
            is DateTimeUnit.DayBased -> fromGregorian(calendarType, gregorianDate.plus(value, unit))
        }

    fun minus(value: Int, unit: DateTimeUnit.DateBased): DateHelper =
        when (unit) {
            is DateTimeUnit.MonthBased -> shiftMonths(-value.toLong() * unit.months)
            is DateTimeUnit.DayBased -> fromGregorian(calendarType, gregorianDate.minus(value, unit))
        }

    fun plusMonths(months: Int): DateHelper = shiftMonths(months.toLong())

    fun plusYears(years: Int): DateHelper = shiftMonths(years.toLong() * 12)

    private fun shiftMonths(months: Long): DateHelper {
        // Counts months from year 0. For example, 1402/12 plus 1 gives 1402*12 + 11 + 1 = 16836,
        // which becomes year 1403, month 1.
        val absoluteMonth = year.toLong() * 12 + month.toLong() - 1 + months
        // floorDiv and floorMod keep negative totals right. A total of -1 gives year -1, month 12.
        val targetYear = Math.floorDiv(absoluteMonth, 12L)
        require(targetYear in Int.MIN_VALUE..Int.MAX_VALUE) { "Year is out of range" }

        val targetMonth = Math.floorMod(absoluteMonth, 12L).toInt() + 1
        // Clamps the day to the target month's length, so a Gregorian Jan 31 plus one month gives
        // Feb 28 or 29.
        val targetDay = day.coerceAtMost(monthLength(calendarType, targetYear.toInt(), targetMonth))
        return fromDate(calendarType, targetYear.toInt(), targetMonth, targetDay)
    }

    override fun toString(): String {
        return "$year/$month/$day"
    }

    companion object {
        const val MIN_JALALI_YEAR = -61
        const val MAX_JALALI_YEAR = 3177

        /**
         * Only JALALI converts eagerly. Other types leave the Jalali date to the lazy property.
         */
        fun fromGregorian(calendarType: CalendarType, gDate: LocalDate): DateHelper =
            DateHelper(
                calendarType = calendarType,
                gregorianDate = gDate,
                convertedJalaliDate = gDate.takeIf { calendarType == CalendarType.JALALI }?.let {
                    JalaliCalendar.fromGregorian(it)
                },
            )

        fun fromGregorian(calendarType: CalendarType, gy: Int, gm: Int, gd: Int): DateHelper =
            fromGregorian(calendarType, LocalDate(gy, gm, gd))

        fun fromJalali(calendarType: CalendarType, jy: Int, jm: Int, jd: Int): DateHelper {
            val jalaliDate = JalaliDate(jy, jm, jd)
            return DateHelper(
                calendarType = calendarType,
                gregorianDate = JalaliCalendar.toGregorian(jalaliDate),
                convertedJalaliDate = jalaliDate,
            )
        }

        /**
         * year, month and day are read in calendarType's calendar.
         */
        fun fromDate(calendarType: CalendarType, year: Int, month: Int, day: Int): DateHelper {
            return if (calendarType == CalendarType.JALALI) {
                fromJalali(calendarType, year, month, day)
            } else fromGregorian(calendarType, year, month, day)
        }

        /**
         * Any exception from invalid input, such as month 13, becomes null.
         */
        fun fromGregorianNullable(calendarType: CalendarType, gy: Int, gm: Int, gd: Int): DateHelper? =
            runCatching { fromGregorian(calendarType, gy, gm, gd) }.getOrNull()

        fun fromJalaliNullable(calendarType: CalendarType, jy: Int, jm: Int, jd: Int): DateHelper? =
            runCatching { fromJalali(calendarType, jy, jm, jd) }.getOrNull()

        fun fromDateNullable(calendarType: CalendarType, year: Int, month: Int, day: Int): DateHelper? =
            runCatching { fromDate(calendarType, year, month, day) }.getOrNull()

        fun isJalaliLeapYear(year: Int): Boolean = JalaliCalendar.isLeapYear(year)

        /**
         * A year is leap if divisible by 4, except centuries not divisible by 400. So 1900 is not
         * leap and 2000 is.
         */
        fun isGregorianLeapYear(year: Int): Boolean =
            (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0)

        fun monthLength(calendarType: CalendarType, year: Int, month: Int): Int {
            return if (calendarType == CalendarType.JALALI) {
                jalaliMonthLength(year, month)
            } else gregorianMonthLength(year, month)
        }

        fun jalaliMonthLength(year: Int, month: Int): Int = JalaliCalendar.monthLength(year, month)

        fun gregorianMonthLength(year: Int, month: Int): Int {
            // Months outside 1..12 throw.
            return when (month) {
                1, 3, 5, 7, 8, 10, 12 -> 31
                4, 6, 9, 11 -> 30
                2 -> if (isGregorianLeapYear(year)) 29 else 28
                else -> throw IllegalArgumentException("Invalid Gregorian month: $month")
            }
        }

        fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> =
            JalaliCalendar.fromGregorian(LocalDate(gy, gm, gd)).let {
                Triple(it.year, it.month, it.day)
            }

        fun jalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> =
            JalaliCalendar.toGregorian(JalaliDate(jy, jm, jd)).let {
                Triple(it.year, it.month.number, it.day)
            }
    }
}
