/*
 * Checks the date picker's pure helpers: month grids for the Gregorian and Jalali calendars,
 * preset ranges clipped to bounds, and range selection by taps.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.data.model.CalendarType
import kotlinx.datetime.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class DatePickerModelTest {
    @Test
    fun monthCellsStartOnSaturdayAndFillWholeWeeks() {
        // 1 March 2024 was a Friday: six blanks lead, and 6 + 31 = 37 cells round up to 42.
        val cells = buildMonthCells(CalendarType.GREGORIAN, 2024, 3)
        assertEquals(42, cells.size)
        assertEquals(6, cells.takeWhile { it.day == null }.size)
        // The first real day sits at index 6, right after the six blanks.
        assertEquals(LocalDate(2024, 3, 1), cells[6].gregorianDate)
        // 1 Farvardin 1403 is 20 March 2024, a Wednesday: four blanks lead.
        val jalali = buildMonthCells(CalendarType.JALALI, 1403, 1)
        assertEquals(LocalDate(2024, 3, 20), jalali.first { it.day == 1 }.gregorianDate)
        assertEquals(4, jalali.takeWhile { it.day == null }.size)
    }

    @Test
    fun presetsAreClippedToTheBounds() {
        val today = LocalDate(2024, 3, 13)
        assertEquals(
            LocalDate(2024, 3, 10) to LocalDate(2024, 3, 31),
            resolvePresetRange(DateRangePreset.ThisMonth, CalendarType.GREGORIAN, LocalDate(2024, 3, 10), null, currentDate = today),
        )
        // With the lower bound at today, yesterday lies wholly outside it, so there is no range at
        // all.
        assertNull(resolvePresetRange(DateRangePreset.Yesterday, CalendarType.GREGORIAN, today, null, currentDate = today))
    }

    @Test
    fun rangeTapsSetStartThenEndAndKeepThemOrdered() {
        val bounds = DateBounds(null, LocalDate(2024, 12, 31))
        val state = createDatePickerUiState(CalendarType.GREGORIAN, DateSelectionMode.Range, null, null, bounds)
        state.selectRangeDate(LocalDate(2024, 5, 10), bounds)
        // The second tap is earlier than the first, so the two are swapped: the earlier day
        // becomes the start and the first tap becomes the end.
        state.selectRangeDate(LocalDate(2024, 5, 2), bounds)
        assertEquals(LocalDate(2024, 5, 2), state.rangeStart)
        assertEquals(LocalDate(2024, 5, 10), state.rangeEnd)
        // A tap past the upper bound returns false.
        assertFalse(state.selectRangeDate(LocalDate(2025, 1, 1), bounds))
    }
}
