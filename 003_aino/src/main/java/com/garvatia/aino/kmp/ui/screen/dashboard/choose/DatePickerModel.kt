/*
 * Builds the starting state and grid data for a date picker that works in the Gregorian or Jalali
 * calendar and limits choices with optional min/max DateBounds. createDatePickerUiState clips the
 * default single date or range to the bounds, then picks the first month to show through
 * resolveInitialVisibleDate. The month and year helpers turn a calendar month or year into a
 * Gregorian date span through DateHelper, and enable it only when that span overlaps the bounds.
 * resolvePresetRange turns a named preset into a span and clips it the same way.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.utils.DateHelper
import com.garvatia.aino.utils.getDateNow
import com.garvatia.aino.utils.startOfWeek
import kotlin.math.abs
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlinx.datetime.plus

internal fun createDatePickerUiState(
    calendarType: CalendarType,
    selectionMode: DateSelectionMode,
    defaultDate: LocalDate?,
    defaultEndDate: LocalDate?,
    bounds: DateBounds,
): DatePickerUiState {
    val isRangeMode = selectionMode == DateSelectionMode.Range
    val initialSelectedDate = defaultDate?.takeIf(bounds::contains)
    // When both defaults are given, they go to bounds.intersect as one span, and an empty result
    // leaves no range. With only one default, each end must lie inside the bounds by itself, and
    // resolveRangeBounds then orders the ends.
    val (initialRangeStartDate, initialRangeEndDate) = when {
        !isRangeMode -> null to null
        defaultDate != null && defaultEndDate != null -> {
            bounds.intersect(defaultDate, defaultEndDate) ?: (null to null)
        }

        else -> resolveRangeBounds(
            start = defaultDate?.takeIf(bounds::contains),
            end = defaultEndDate?.takeIf(bounds::contains),
        )
    }
    return DatePickerUiState(
        calendarType = calendarType,
        initialVisibleDate = resolveInitialVisibleDate(
            bounds = bounds,
            preferredDates = listOfNotNull(
                initialRangeStartDate,
                initialRangeEndDate,
                initialSelectedDate,
                defaultDate,
                defaultEndDate,
                getDateNow(),
            ),
        ),
        initialSelectedDate = if (isRangeMode) null else initialSelectedDate,
        initialRangeStart = initialRangeStartDate,
        initialRangeEnd = initialRangeEndDate,
    )
}

internal fun resolveInitialVisibleDate(
    bounds: DateBounds,
    preferredDates: List<LocalDate>,
): LocalDate {
    // If no preferred date is inside the bounds, the first preferred date is coerced into them. If
    // coerce returns null, that date is used unchanged. An empty list falls back to today.
    val fallbackDate = preferredDates.firstOrNull() ?: getDateNow()
    return preferredDates.firstOrNull(bounds::contains)
        ?: bounds.coerce(fallbackDate)
        ?: fallbackDate
}

internal fun buildMonthCells(
    calendarType: CalendarType,
    year: Int,
    month: Int,
): List<CalendarDayCell> {
    val firstDayOfMonth = DateHelper.fromDate(
        calendarType = calendarType,
        year = year,
        month = month,
        day = 1,
    )
    // Empty cells before the first day, counted from the start of the week (Saturday)
    val padding = daysFromSaturday(firstDayOfMonth.gregorianDate)

    return buildList {
        repeat(padding) { add(CalendarDayCell(day = null, gregorianDate = null)) }

        val monthDays = (1..firstDayOfMonth.monthLength).map { day ->
            CalendarDayCell(
                day = day,
                gregorianDate = firstDayOfMonth.gregorianDate.plus(day - 1, DateTimeUnit.DAY),
            )
        }
        addAll(monthDays)

        // This fills the last row up to 7 cells, and the outer % 7 makes it 0 when the row is
        // already full. Example: 2 leading blanks plus 31 days gives 33, 33 % 7 = 5, so 2 trailing
        // cells are added, making 35 cells in 5 rows.
        val trailingPadding = (7 - ((padding + monthDays.size) % 7)) % 7
        repeat(trailingPadding) { add(CalendarDayCell(day = null, gregorianDate = null)) }
    }
}

internal const val WeekDays = 7

internal const val MonthsInYear = 12

internal fun canNavigateToMonth(
    calendarType: CalendarType,
    month: DateHelper,
    bounds: DateBounds,
): Boolean {
    val (startDate, endDate) = monthDateRange(calendarType, month.year, month.month)
    return bounds.intersects(startDate, endDate)
}

internal fun isMonthEnabled(
    calendarType: CalendarType,
    year: Int,
    month: Int,
    bounds: DateBounds,
): Boolean {
    val (startDate, endDate) = monthDateRange(calendarType, year, month)
    return bounds.intersects(startDate, endDate)
}

internal fun isYearEnabled(
    calendarType: CalendarType,
    year: Int,
    bounds: DateBounds,
): Boolean {
    val (startDate, endDate) = yearDateRange(calendarType, year)
    return bounds.intersects(startDate, endDate)
}

internal fun resolveVisibleMonthForYear(
    calendarType: CalendarType,
    year: Int,
    preferredMonth: Int,
    bounds: DateBounds,
): DateHelper {
    // The month is chosen by its distance from the clamped preferred month. On a tie, minByOrNull
    // keeps the earlier month: with preferred month 6 and only months 4 and 8 enabled, it picks 4.
    // If no month is enabled, the clamped preferred month is used.
    val safePreferredMonth = preferredMonth.coerceIn(1, 12)
    val nearestEnabledMonth = (1..12)
        .filter { month -> isMonthEnabled(calendarType, year, month, bounds) }
        .minByOrNull { month -> abs(month - safePreferredMonth) }
        ?: safePreferredMonth
    return DateHelper.fromDate(calendarType, year, nearestEnabledMonth, 1)
}

internal fun yearItems(
    calendarType: CalendarType,
    visibleYear: Int,
    bounds: DateBounds,
): IntRange {
    // The base range is widened to include the years of both bounds and visibleYear. For example,
    // in Gregorian with a max date in 2130, the last year becomes 2130.
    val baseRange = if (calendarType == CalendarType.JALALI) 1370..1500 else 1991..2121
    val minYear = listOfNotNull(
        bounds.min?.let { date -> DateHelper.fromGregorian(calendarType, date).year },
        bounds.max?.let { date -> DateHelper.fromGregorian(calendarType, date).year },
    )
    val start = (minYear + baseRange.first + visibleYear).minOrNull() ?: baseRange.first
    val end = (minYear + baseRange.last + visibleYear).maxOrNull() ?: baseRange.last
    return start..end
}

internal fun monthDateRange(
    calendarType: CalendarType,
    year: Int,
    month: Int,
): Pair<LocalDate, LocalDate> {
    val firstDay = DateHelper.fromDate(calendarType, year, month, 1)
    return firstDay.gregorianDate to firstDay.endOfMonth().gregorianDate
}

internal fun yearDateRange(
    calendarType: CalendarType,
    year: Int,
): Pair<LocalDate, LocalDate> {
    val firstDay = DateHelper.fromDate(calendarType, year, 1, 1)
    return firstDay.gregorianDate to firstDay.endOfYear().gregorianDate
}

internal fun resolvePresetRange(
    preset: DateRangePreset,
    calendarType: CalendarType,
    disableBeforeDate: LocalDate?,
    disableAfterDate: LocalDate?,
    financialYearStartDate: LocalDate? = null,
    financialYearEndDate: LocalDate? = null,
    currentDate: LocalDate = getDateNow(),
): Pair<LocalDate, LocalDate>? {
    val bounds = DateBounds(
        min = disableBeforeDate,
        max = disableAfterDate,
    )
    // Invalid bounds return null before any preset is computed.
    if (!bounds.isValid) return null

    val currentHelper = DateHelper.fromGregorian(calendarType, currentDate)
    val rawRange = when (preset) {
        // Today, Yesterday and ThisWeek use plain Gregorian day arithmetic. Month and year presets
        // follow calendarType.
        DateRangePreset.Today -> currentDate to currentDate
        DateRangePreset.Yesterday -> {
            val yesterday = currentDate.minus(1, DateTimeUnit.DAY)
            yesterday to yesterday
        }

        DateRangePreset.ThisWeek -> {
            val weekStart = currentDate.startOfWeek()
            weekStart to weekStart.plus(WeekDays - 1, DateTimeUnit.DAY)
        }

        DateRangePreset.ThisMonth -> {
            monthDateRange(calendarType, currentHelper.year, currentHelper.month)
        }

        DateRangePreset.ThisYear -> {
            yearDateRange(calendarType, currentHelper.year)
        }

        // The priority order is: explicit financial-year dates, then the disable bounds
        // themselves, then the current calendar year.
        DateRangePreset.FiscalYear -> {
            when {
                financialYearStartDate != null && financialYearEndDate != null -> {
                    financialYearStartDate to financialYearEndDate
                }

                disableBeforeDate != null && disableAfterDate != null -> {
                    disableBeforeDate to disableAfterDate
                }

                else -> yearDateRange(calendarType, currentHelper.year)
            }
        }
    }

    return bounds.intersect(rawRange.first, rawRange.second)
}

/**
 * Returns 0 when the date is itself the week start.
 */
internal fun daysFromSaturday(date: LocalDate): Int = date.startOfWeek().daysUntil(date)

/**
 * Orders the ends so that start <= end. A missing start drops both ends even when an end exists.
 * Example: (Mar 10, Mar 2) becomes (Mar 2, Mar 10).
 */
internal fun resolveRangeBounds(
    start: LocalDate?,
    end: LocalDate?,
): Pair<LocalDate?, LocalDate?> = when {
    start == null -> null to null
    end == null -> start to null
    start <= end -> start to end
    else -> end to start
}
