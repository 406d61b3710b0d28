/*
 * Checks resolveDefaultFinancialDate. It returns today as year/month/day without zero padding
 * while today lies within the financial year. Otherwise it returns the year's end in the chosen
 * calendar.
 */
package com.garvatia.aino.kmp.ui.utils

import com.garvatia.aino.data.model.CalendarType
import kotlinx.datetime.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals

class FinancialDateUtilsTest {
    private val start = LocalDate(2024, 3, 20)
    private val end = LocalDate(2025, 3, 20)

    @Test
    fun todayInsideTheFinancialYearOrWithoutBoundsIsTheDefault() {
        val today = LocalDate(2024, 12, 1)
        assertEquals("2024/12/1", resolveDefaultFinancialDate(CalendarType.GREGORIAN, start, end, today))
        assertEquals("2025/3/20", resolveDefaultFinancialDate(CalendarType.GREGORIAN, start, end, end))
        // With a null start no range check applies, so a date years past end still comes back as
        // given.
        assertEquals("2030/1/2", resolveDefaultFinancialDate(CalendarType.GREGORIAN, null, end, LocalDate(2030, 1, 2)))
    }

    @Test
    fun todayOutsideTheFinancialYearFallsBackToItsEndInTheChosenCalendar() {
        val today = LocalDate(2026, 1, 1)
        // 1 January 2026 is after end, so end is returned.
        assertEquals("2025/3/20", resolveDefaultFinancialDate(CalendarType.GREGORIAN, start, end, today))
        // 20 March 2025 is 30 Esfand 1403 in the Jalali calendar.
        assertEquals("1403/12/30", resolveDefaultFinancialDate(CalendarType.JALALI, start, end, today))
    }
}
