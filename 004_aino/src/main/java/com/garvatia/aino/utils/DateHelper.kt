/*
 * Parses, formats and does arithmetic on kotlinx-datetime values, reading "now" and instant
 * conversions through ClientEnvironment.timeZone, and bridges Gregorian dates to the Jalali
 * calendar through DateHelper. Before parsing, text is normalized: Persian and Arabic-Indic digits
 * become ASCII and bidi marks are removed, then the shared formats are applied. DateHelper stores
 * a Gregorian LocalDate and reports year, month and day in the chosen calendar. Month and year
 * shifts therefore use that calendar's numbering and are converted back to Gregorian. Display
 * helpers convert to Jalali triples when asked and take month and weekday names from a
 * DateTextProvider.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DateTextProvider
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.atTime
import kotlinx.datetime.format
import kotlinx.datetime.format.char
import kotlinx.datetime.format.optional
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Dashed date such as 2024-03-05, used both for parsing in toDate and for output in toDateString.
 */
val myDateFormat = LocalDate.Format {
    year()
    char('-')
    monthNumber()
    char('-')
    day()
}

/**
 * Compact year, month and day with no separators, e.g. 20240305.
 */
val paymentDateFormat = LocalDate.Format {
    year()
    monthNumber()
    day()
}

/**
 * Compact hour, minute and second with no separators, e.g. 093007.
 */
val paymentTimeFormat = LocalTime.Format {
    hour()
    minute()
    second()
}

val firstDayTime = LocalTime(0, 0, 0, 0)
/**
 * The last nanosecond of the day, so a range ending at endOfDay includes every moment of that
 * date.
 */
val lastDayTime = LocalTime(23, 59, 59, 999999999)

fun LocalDate.startOfDay() = atTime(firstDayTime)

fun LocalDate.endOfDay() = atTime(lastDayTime)

/**
 * The offset is the number of days since the latest firstDay, and mod(7) keeps it non-negative.
 * Example: with Saturday first, a Monday has ordinal 0 and Saturday has 5, so (0 − 5).mod(7) = 2
 * and the result is two days earlier.
 */
fun LocalDate.startOfWeek(firstDay: DayOfWeek = DayOfWeek.SATURDAY): LocalDate {
    return minus(
        value = (dayOfWeek.ordinal - firstDay.ordinal).mod(7),
        unit = DateTimeUnit.DAY
    )
}

fun getFirstTime(): LocalDateTime {
    return getDateNow().startOfDay()
}

fun getLastTime(): LocalDateTime {
    return getDateNow().endOfDay()
}

/**
 * With millis set, output always has a dot and three to nine fraction digits. Without it the
 * fraction is optional, so parsing accepts text with or without one.
 */
private fun createDateTimeFormat(millis: Boolean): kotlinx.datetime.format.DateTimeFormat<LocalDateTime> {
    return LocalDateTime.Format {
        year()
        char('-')
        monthNumber()
        char('-')
        day()
        char(' ')
        hour()
        char(':')
        minute()
        char(':')
        second()
        if (millis) {
            char('.')
            secondFraction(3, 9)
        } else {
            optional {
                char('.')
                secondFraction(1, 9)
            }
        }
    }
}

/**
 * Both formats are built once and shared through myDateTimeFormat.
 */
private val dateTimeFormatWithFraction = createDateTimeFormat(true)
private val dateTimeFormatOptionalFraction = createDateTimeFormat(false)

fun myDateTimeFormat(millis: Boolean): kotlinx.datetime.format.DateTimeFormat<LocalDateTime> {
    return if (millis) {
        dateTimeFormatWithFraction
    } else {
        dateTimeFormatOptionalFraction
    }
}

// Converts Persian and Arabic-Indic digits to ASCII and drops bidi control marks.
private fun String.normalizeDateText(): String {
    // Trims the text first, then maps each Eastern digit by its distance from its block's zero;
    // e.g. U+06F5 minus U+06F0 is 5, which gives '5'.
    return buildString(length) {
        this@normalizeDateText.trim().forEach { character ->
            when (character) {
                in '\u06F0'..'\u06F9' -> append('0' + (character.code - '\u06F0'.code))
                in '\u0660'..'\u0669' -> append('0' + (character.code - '\u0660'.code))
                '\u200E', '\u200F', in '\u202A'..'\u202E', in '\u2066'..'\u2069' -> Unit
                else -> append(character)
            }
        }
    }
}

/**
 * Reads year/month/day in the given calendar and returns the matching Gregorian date. It returns
 * null for null text, text that is not three numeric parts, or a date that cannot be built.
 */
fun String?.toDateSlash(calendarType: CalendarType): LocalDate? {
    val value = this?.normalizeDateText() ?: return null
    // Eight digits typed without slashes (14051001) read as year, month and day.
    val parts = if (value.length == 8 && value.all { it in '0'..'9' }) listOf(value.take(4), value.substring(4, 6), value.drop(6)) else value.split('/')
    if (parts.size != 3) return null
    // Only the year may carry a leading minus. The sign is removed just for the digit check and is
    // kept by toIntOrNull, so "-5/1/1" gives year -5.
    val unsignedParts = listOf(parts[0].removePrefix("-"), parts[1], parts[2])
    if (unsignedParts.any { part -> part.isEmpty() || part.any { it !in '0'..'9' } }) return null

    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    // Any exception raised while building the date becomes null through fromDateNullable.
    return DateHelper.fromDateNullable(calendarType, year, month, day)?.gregorianDate
}

/**
 * Tries the space-separated format first and then ISO-8601 with a 'T' separator; returns null when
 * both fail.
 */
fun String?.toDateTime(): LocalDateTime? {
    val value = this?.normalizeDateText() ?: return null
    return runCatching { myDateTimeFormat(false).parse(value) }.getOrNull()
        ?: runCatching { LocalDateTime.parse(value) }.getOrNull()
}

fun String?.toDate(): LocalDate? {
    val value = this?.normalizeDateText() ?: return null
    return runCatching { myDateFormat.parse(value) }.getOrNull()
}

/**
 * For JALALI, converts the date and writes year/month/day without zero padding. Any exception
 * during conversion gives an empty string.
 */
fun LocalDate.toDateSlashString(calendarType: CalendarType): String {
    return try {
        if (calendarType == CalendarType.JALALI) {
            val jDate = DateHelper.gregorianToJalali(year, month.number, day)
            "${jDate.first}/${jDate.second}/${jDate.third}"
        } else {
            "$year/${month.number}/$day"
        }
    } catch (e: Exception) {
        ""
    }
}

fun LocalDateTime?.toDateTimeString(): String {
    return this?.format(myDateTimeFormat(true)) ?: ""
}

fun LocalDate?.toDateString(): String {
    return this?.format(myDateFormat) ?: ""
}

/**
 * Each "now" helper reads ClientEnvironment.timeZone on every call, so a changed override applies
 * immediately.
 */
fun getNow(): LocalDateTime {
    return Clock.System.now().toLocalDateTime(ClientEnvironment.timeZone)
}

fun getDateNow(): LocalDate {
    return Clock.System.now().toLocalDateTime(ClientEnvironment.timeZone).date
}

fun getTime(): LocalTime {
    return Clock.System.now().toLocalDateTime(ClientEnvironment.timeZone).time
}

/**
 * Treats this wall-clock time as being in ClientEnvironment.timeZone; dateTimeFromMillis converts
 * back using the same zone.
 */
fun LocalDateTime.getMillis(): Long {
    return toInstant(ClientEnvironment.timeZone).toEpochMilliseconds()
}

fun dateTimeFromMillis(millis: Long): LocalDateTime {
    return Instant.fromEpochMilliseconds(millis)
        .toLocalDateTime(ClientEnvironment.timeZone)
}

fun getEndOfYear(calendarType: CalendarType): LocalDateTime {
    return getEndOfYear(calendarType, getDateNow())
}

/**
 * Finds the last day of the date's year in the chosen calendar and returns its final nanosecond as
 * a Gregorian LocalDateTime.
 */
fun getEndOfYear(calendarType: CalendarType, date: LocalDate): LocalDateTime {
    return DateHelper.fromGregorian(calendarType, date).endOfYear().gregorianDate.endOfDay()
}

fun getMillisecond() = Clock.System.now().toEpochMilliseconds()

/**
 * Property form of getMillisecond. The JvmName keeps its getter from having the same JVM signature
 * as getMillisecond().
 */
@get:JvmName("currentMillisecond") val millisecond: Long get() = getMillisecond()

fun LocalDateTime?.toStringPaymentDate(): String {
    return this?.date?.format(paymentDateFormat) ?: ""
}

fun LocalDateTime?.toStringPaymentTime(): String {
    return this?.time?.format(paymentTimeFormat) ?: ""
}

/**
 * Hours and minutes are zero-padded and seconds are dropped, e.g. 9:05:30 gives "09:05".
 */
fun LocalTime?.getTimeFormat(): String {
    if (this == null) return ""
    return "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
}

fun LocalDateTime?.getTimeFormat(): String = this?.time.getTimeFormat()

fun LocalDate?.getDateFormat(
    format: DateTimeFormat,
    calendarType: CalendarType = ClientEnvironment.defaultCalendarType,
    provider: DateTextProvider = DateTextProvider(),
): String = this?.startOfDay().getDateFormat(format, calendarType, provider)

/**
 * Converts the date to the requested calendar and then fills the chosen template. The weekday
 * comes from the Gregorian date, because it is the same day in both calendars. Example: 2024-03-20
 * with JALALI and YYYY_MM_DD gives "1403/01/01".
 */
fun LocalDateTime?.getDateFormat(
    format: DateTimeFormat,
    calendarType: CalendarType = ClientEnvironment.defaultCalendarType,
    provider: DateTextProvider = DateTextProvider(),
): String {
    if (this == null) return ""
    val time = getTimeFormat()

    val triple: Triple<Int, Int, Int> = if (calendarType == CalendarType.JALALI) {
        DateHelper.gregorianToJalali(year, month.number, day)
    } else {
        Triple(year, month.number, day)
    }

    val yearValue = triple.first
    val monthValue = triple.second
    val dayValue = triple.third

    val monthText = provider.monthName(monthValue)
    val dayName = provider.weekdayName(date.dayOfWeek)

    return when (format) {
        DateTimeFormat.YYYY_MM_DD -> "$yearValue/${monthValue.toString().padStart(2, '0')}/${dayValue.toString().padStart(2, '0')}"
        DateTimeFormat.DD_MN_YYYY -> "$dayValue $monthText $yearValue"
        DateTimeFormat.DN_DD_MN_YYYY -> "$dayName $dayValue $monthText $yearValue"
        DateTimeFormat.DN_DD_MN -> "$dayName $dayValue $monthText"
        DateTimeFormat.YYYY_MM_DD_HH_MM -> "$yearValue/${monthValue.toString().padStart(2, '0')}/${dayValue.toString().padStart(2, '0')} $time"
        DateTimeFormat.DD_MN_YYYY_HH_MM -> "$dayValue $monthText $yearValue $time"
        DateTimeFormat.DN_DD_MN_YYYY_HH_MM -> "$dayName $dayValue $monthText $yearValue $time"
        // Adds seconds after the HH:mm text, because getTimeFormat leaves them out.
        DateTimeFormat.YYYY_MM_DD_HH_MM_SS -> "$yearValue/${monthValue.toString().padStart(2, '0')}/${dayValue.toString().padStart(2, '0')} $time:${second.toString().padStart(2, '0')}"
    }
}

/**
 * Goes through an Instant, so units are applied using ClientEnvironment.timeZone and the result is
 * read back as local time; a null receiver gives null.
 */
fun LocalDateTime?.plus(count: Int, unit: DateTimeUnit): LocalDateTime? {
    return this?.toInstant(ClientEnvironment.timeZone)
        ?.plus(count, unit, ClientEnvironment.timeZone)
        ?.toLocalDateTime(ClientEnvironment.timeZone)
}

fun LocalDateTime?.minus(count: Int, unit: DateTimeUnit): LocalDateTime? {
    return this?.toInstant(ClientEnvironment.timeZone)
        ?.minus(count, unit, ClientEnvironment.timeZone)
        ?.toLocalDateTime(ClientEnvironment.timeZone)
}

fun LocalDateTime?.plusMillis(millis: Int): LocalDateTime? = this.plus(millis, DateTimeUnit.MILLISECOND)

fun LocalDateTime?.minusMillis(millis: Int): LocalDateTime? = this.minus(millis, DateTimeUnit.MILLISECOND)

fun LocalDateTime?.plusMinutes(minute: Int): LocalDateTime? = this.plus(minute, DateTimeUnit.MINUTE)

/**
 * A null argument makes isBefore and isAfter return false instead of throwing.
 */
fun LocalDateTime.isBefore(dateTime: LocalDateTime?): Boolean {
    if (dateTime == null) return false
    return this < dateTime
}

fun LocalDateTime.isBeforeNow() = isBefore(getNow())

fun LocalDateTime.isAfter(dateTime: LocalDateTime?): Boolean {
    if (dateTime == null) return false
    return this > dateTime
}

fun LocalDateTime.isAfterNow() = isAfter(getNow())

fun LocalDate.isBefore(dateTime: LocalDate?): Boolean {
    if (dateTime == null) return false
    return this < dateTime
}

fun LocalDate.isBeforeNow() = isBefore(getDateNow())

fun LocalDate.isAfter(dateTime: LocalDate?): Boolean {
    if (dateTime == null) return false
    return this > dateTime
}

fun LocalDate.isAfterNow() = isAfter(getDateNow())

/**
 * Keeps the date and replaces the whole time; LocalTime throws when a field is out of range.
 */
fun LocalDateTime.withTime(hour: Int, minute: Int, second: Int, nanosecond: Int): LocalDateTime {
    return LocalDateTime(date, LocalTime(hour, minute, second, nanosecond))
}

fun LocalDateTime.withTime(time: LocalTime): LocalDateTime {
    return LocalDateTime(date, time)
}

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
     * Uses the Jalali date supplied by a factory, if any; otherwise the conversion runs on first
     * access.
     */
    val jalaliDate: JalaliDate by lazy {
        convertedJalaliDate ?: JalaliCalendar.fromGregorian(gregorianDate)
    }

    /**
     * year, month and day return the Jalali fields for JALALI and the Gregorian fields otherwise;
     * month arithmetic relies on this.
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
     * 1 for Monday through 7 for Sunday, taken from the Gregorian date whatever the calendar type.
     */
    val dayOfWeek: Int get() = gregorianDate.dayOfWeek.ordinal + 1

    fun startOfMonth(): DateHelper = fromDate(calendarType, year, month, 1)

    fun endOfMonth(): DateHelper = fromDate(calendarType, year, month, monthLength)

    fun startOfYear(): DateHelper = fromDate(calendarType, year, 1, 1)

    /**
     * The last month is always 12, and monthLength for that year gives its last day.
     */
    fun endOfYear(): DateHelper =
        fromDate(calendarType, year, 12, monthLength(calendarType, year, 12))

    /**
     * Month-based units, multiplied by their month count, go through shiftMonths in the chosen
     * calendar. Day-based units are added to the Gregorian date, since a day count is the same
     * span in any calendar.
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

    /**
     * Turns year and month into a single month count, adds the shift, and splits the result back
     * with floorDiv/floorMod so negative counts stay correct. The day is then capped at the target
     * month's length. Example: Gregorian 2024/1/31 plus 1 gives 2024*12+1-1+1 = 24289, which is
     * year 2024, month 2, day min(31, 29) = 29.
     */
    private fun shiftMonths(months: Long): DateHelper {
        val absoluteMonth = year.toLong() * 12 + month.toLong() - 1 + months
        val targetYear = Math.floorDiv(absoluteMonth, 12L)
        // Guards the Int conversion below; a shift too large throws IllegalArgumentException.
        require(targetYear in Int.MIN_VALUE..Int.MAX_VALUE) { "Year is out of range" }

        val targetMonth = Math.floorMod(absoluteMonth, 12L).toInt() + 1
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
         * For JALALI the conversion runs here, so a date that cannot be converted fails at
         * construction. For other types, jalaliDate converts lazily when it is read.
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

        /**
         * The Jalali date is kept as given, and the Gregorian date is computed from it.
         */
        fun fromJalali(calendarType: CalendarType, jy: Int, jm: Int, jd: Int): DateHelper {
            val jalaliDate = JalaliDate(jy, jm, jd)
            return DateHelper(
                calendarType = calendarType,
                gregorianDate = JalaliCalendar.toGregorian(jalaliDate),
                convertedJalaliDate = jalaliDate,
            )
        }

        fun fromDate(calendarType: CalendarType, year: Int, month: Int, day: Int): DateHelper {
            return if (calendarType == CalendarType.JALALI) {
                fromJalali(calendarType, year, month, day)
            } else fromGregorian(calendarType, year, month, day)
        }

        /**
         * The Nullable variants turn any exception thrown during construction into null.
         */
        fun fromGregorianNullable(calendarType: CalendarType, gy: Int, gm: Int, gd: Int): DateHelper? =
            runCatching { fromGregorian(calendarType, gy, gm, gd) }.getOrNull()

        fun fromJalaliNullable(calendarType: CalendarType, jy: Int, jm: Int, jd: Int): DateHelper? =
            runCatching { fromJalali(calendarType, jy, jm, jd) }.getOrNull()

        fun fromDateNullable(calendarType: CalendarType, year: Int, month: Int, day: Int): DateHelper? =
            runCatching { fromDate(calendarType, year, month, day) }.getOrNull()

        fun isJalaliLeapYear(year: Int): Boolean = JalaliCalendar.isLeapYear(year)

        /**
         * Leap years are divisible by 4, except centuries not divisible by 400; e.g. 2000 and 2024
         * are leap years, 1900 is not.
         */
        fun isGregorianLeapYear(year: Int): Boolean =
            (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0)

        fun monthLength(calendarType: CalendarType, year: Int, month: Int): Int {
            return if (calendarType == CalendarType.JALALI) {
                jalaliMonthLength(year, month)
            } else gregorianMonthLength(year, month)
        }

        fun jalaliMonthLength(year: Int, month: Int): Int = JalaliCalendar.monthLength(year, month)

        /**
         * Throws IllegalArgumentException for any month outside 1..12.
         */
        fun gregorianMonthLength(year: Int, month: Int): Int {
            return when (month) {
                1, 3, 5, 7, 8, 10, 12 -> 31
                4, 6, 9, 11 -> 30
                2 -> if (isGregorianLeapYear(year)) 29 else 28
                else -> throw IllegalArgumentException("Invalid Gregorian month: $month")
            }
        }

        /**
         * The triple holds year, month and day in that order; LocalDate throws for an invalid
         * Gregorian input.
         */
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
