/*
 * Holds one calendar grid cell's day number and Gregorian date, both nullable.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import kotlinx.datetime.LocalDate

data class CalendarDayCell(
    val day: Int?,
    val gregorianDate: LocalDate?
)
