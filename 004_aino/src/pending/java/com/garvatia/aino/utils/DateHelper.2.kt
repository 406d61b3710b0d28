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

val myDateFormat = LocalDate.Format {
    year()
    char('-')
    monthNumber()
    char('-')
    day()
}

/**
 * Digits are written with no separators, for example 20240305 and 093007.
 */
val paymentDateFormat = LocalDate.Format {
    year()
    monthNumber()
    day()
}

val paymentTimeFormat = LocalTime.Format {
    hour()
    minute()
    second()
}

val firstDayTime = LocalTime(0, 0, 0, 0)
/**
 * This is the last nanosecond of the day, so endOfDay works as an inclusive upper bound for the
 * day.
 */
val lastDayTime = LocalTime(23, 59, 59, 999999999)

fun LocalDate.startOfDay() = atTime(firstDayTime)

fun LocalDate.endOfDay() = atTime(lastDayTime)

/**
 * Steps back 0 to 6 days to the most recent firstDay. mod(7) keeps a negative difference in range:
 * for Monday (ordinal 0) with Saturday (ordinal 5), (0 - 5).mod(7) = 2, so it moves back two days
 * to Saturday.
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
            // At least three fraction digits are printed, so 12:00:00.5 is written as ".500". When
            // parsing with this format, a fraction is required.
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
 * Both formats are built once and reused for every call.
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
    // Trimming runs before the mapping, so bidi marks are removed but any spaces next to them
    // stay.
    return buildString(length) {
        trim().forEach { character ->
            when (character) {
                in '\u06F0'..'\u06F9' -> append('0' + (character.code - '\u06F0'.code))
                in '\u0660'..'\u0669' -> append('0' + (character.code - '\u0660'.code))
                '\u200E', '\u200F', in '\u202A'..'\u202E', in '\u2066'..'\u2069' -> Unit
                else -> append(character)
            }
        }
    }
}

fun String?.toDateSlash(calendarType: CalendarType): LocalDate? {
    val value = this?.normalizeDateText() ?: return null
    val parts = value.split('/')
    if (parts.size != 3) return null
    // Only the year may carry a leading minus. Signs elsewhere, a "+", spaces or empty parts all
    // return null, because toIntOrNull alone would accept "+5".
    val unsignedParts = listOf(parts[0].removePrefix("-"), parts[1], parts[2])
    if (unsignedParts.any { part -> part.isEmpty() || part.any { it !in '0'..'9' } }) return null

    // The year keeps its sign here. A value that overflows Int still returns null.
    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    // The parts are read in calendarType, but the result is always a Gregorian LocalDate.
    return DateHelper.fromDateNullable(calendarType, year, month, day)?.gregorianDate
}

fun String?.toDateTime(): LocalDateTime? {
    val value = this?.normalizeDateText() ?: return null
    // The space-separated app format is tried first, with an optional 1 to 9 digit fraction. ISO
    // text with 'T' is tried next. Any other text returns null.
    return runCatching { myDateTimeFormat(false).parse(value) }.getOrNull()
        ?: runCatching { LocalDateTime.parse(value) }.getOrNull()
}

fun String?.toDate(): LocalDate? {
    val value = this?.normalizeDateText() ?: return null
    return runCatching { myDateFormat.parse(value) }.getOrNull()
}

fun LocalDate.toDateSlashString(calendarType: CalendarType): String {
    // If the calendar conversion throws, the result is an empty string instead of an exception.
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

fun getNow(): LocalDateTime {
    return Clock.System.now().toLocalDateTime(ClientEnvironment.timeZone)
}

fun getDateNow(): LocalDate {
    return Clock.System.now().toLocalDateTime(ClientEnvironment.timeZone).date
}

fun getTime(): LocalTime {
    return Clock.System.now().toLocalDateTime(ClientEnvironment.timeZone).time
}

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

fun getEndOfYear(calendarType: CalendarType, date: LocalDate): LocalDateTime {
    // Finds the year end in the chosen calendar, converts it back to Gregorian, and pins it to the
    // day's last nanosecond.
    return DateHelper.fromGregorian(calendarType, date).endOfYear().gregorianDate.endOfDay()
}

fun getMillisecond() = Clock.System.now().toEpochMilliseconds()

fun LocalDateTime?.toStringPaymentDate(): String {
    return this?.date?.format(paymentDateFormat) ?: ""
}

fun LocalDateTime?.toStringPaymentTime(): String {
    return this?.time?.format(paymentTimeFormat) ?: ""
}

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

fun LocalDateTime?.getDateFormat(
    format: DateTimeFormat,
    calendarType: CalendarType = ClientEnvironment.defaultCalendarType,
    provider: DateTextProvider = DateTextProvider(),
): String {
    if (this == null) return ""
    // Holds HH:mm only. Seconds are appended separately for YYYY_MM_DD_HH_MM_SS.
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
    // The weekday comes from the Gregorian date, which names the same day in either calendar.
    val dayName = provider.weekdayName(date.dayOfWeek)

    return when (format) {
        DateTimeFormat.YYYY_MM_DD -> "$yearValue/${monthValue.toString().padStart(2, '0')}/${dayValue.toString().padStart(2, '0')}"
        DateTimeFormat.DD_MN_YYYY -> "$dayValue $monthText $yearValue"
        DateTimeFormat.DN_DD_MN_YYYY -> "$dayName $dayValue $monthText $yearValue"
        DateTimeFormat.DN_DD_MN -> "$dayName $dayValue $monthText"
        DateTimeFormat.YYYY_MM_DD_HH_MM -> "$yearValue/${monthValue.toString().padStart(2, '0')}/${dayValue.toString().padStart(2, '0')} $time"
        DateTimeFormat.DD_MN_YYYY_HH_MM -> "$dayValue $monthText $yearValue $time"
        DateTimeFormat.DN_DD_MN_YYYY_HH_MM -> "$dayName $dayValue $monthText $yearValue $time"
        DateTimeFormat.YYYY_MM_DD_HH_MM_SS -> "$yearValue/${monthValue.toString().padStart(2, '0')}/${dayValue.toString().padStart(2, '0')} $time:${second.toString().padStart(2, '0')}"
    }
}

/**
 * The sum is computed on the instant in the client zone. DAY and larger units follow calendar days
 * across offset changes, while MINUTE and MILLISECOND add exact elapsed time. A null receiver
 * gives null.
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

fun LocalDateTime.isBefore(dateTime: LocalDateTime?): Boolean {
    // A null argument makes both isBefore and isAfter return false.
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

fun LocalDateTime.withTime(hour: Int, minute: Int, second: Int, nanosecond: Int): LocalDateTime {
    return LocalDateTime(date, LocalTime(hour, minute, second, nanosecond))
}

fun LocalDateTime.withTime(time: LocalTime): LocalDateTime {
    return LocalDateTime(date, time)
}
