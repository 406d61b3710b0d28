/*
 * Holds Compose state for a date picker: the visible month, the picker level, one selected date
 * and a start/end range. The visible month is converted into calendarType through DateHelper,
 * while selections stay as LocalDate values that are checked against DateBounds before being
 * stored. activeRangeSelection sends each range tap to the start or the end, and once a start is
 * set, further taps adjust the end.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.utils.DateHelper
import kotlinx.datetime.LocalDate

class DatePickerUiState(
    private val calendarType: CalendarType,
    initialVisibleDate: LocalDate,
    initialSelectedDate: LocalDate?,
    initialRangeStart: LocalDate?,
    initialRangeEnd: LocalDate?,
) {
    /**
     * Always day one of a month, because the initial value and focusDate snap through startOfMonth
     * and focusMonth passes day 1.
     */
    var visibleMonth by mutableStateOf(
        DateHelper.fromGregorian(calendarType, initialVisibleDate).startOfMonth(),
    )

    var pickerType by mutableStateOf<PickerType>(PickerType.Day)

    var selectedDate by mutableStateOf(initialSelectedDate)

    var rangeStart by mutableStateOf(initialRangeStart)

    var rangeEnd by mutableStateOf(initialRangeEnd)

    // A range with only a start picked continues by choosing its end.
    var activeRangeSelection by mutableStateOf(
        if (initialRangeStart != null && initialRangeEnd == null) {
            RangeSelectionTarget.End
        } else {
            RangeSelectionTarget.Start
        },
    )

    fun focusDate(date: LocalDate) {
        visibleMonth = DateHelper.fromGregorian(calendarType, date).startOfMonth()
    }

    fun focusMonth(
        year: Int,
        month: Int,
    ) {
        visibleMonth = DateHelper.fromDate(calendarType, year, month, 1)
    }

    fun selectSingleDate(
        date: LocalDate,
        bounds: DateBounds,
    ): Boolean {
        // An out-of-bounds date returns false and leaves selectedDate unchanged.
        if (!bounds.contains(date)) return false
        selectedDate = date
        return true
    }

    fun selectRangeDate(
        date: LocalDate,
        bounds: DateBounds,
    ): Boolean {
        if (!bounds.contains(date)) return false
        when (activeRangeSelection) {
            RangeSelectionTarget.Start -> {
                val previousEnd = rangeEnd
                rangeStart = date
                // An end before the new start is dropped: with the end on the 10th, setting the
                // start to the 12th clears it.
                if (previousEnd != null && date > previousEnd) {
                    rangeEnd = null
                }
                activeRangeSelection = RangeSelectionTarget.End
            }

            RangeSelectionTarget.End -> {
                val startValue = rangeStart
                // With no start yet, the tap becomes the start and the target stays End.
                if (startValue == null) {
                    rangeStart = date
                } else if (date < startValue) {
                    rangeStart = date
                    rangeEnd = startValue
                } else {
                    rangeEnd = date
                }
            }
        }
        return true
    }

    fun setRange(
        start: LocalDate,
        end: LocalDate,
    ) {
        val (orderedStart, orderedEnd) = resolveRangeBounds(start, end)
        rangeStart = orderedStart
        rangeEnd = orderedEnd
        // Both ends are now set, so later taps edit the end.
        activeRangeSelection = RangeSelectionTarget.End
    }
}
