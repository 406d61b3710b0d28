/*
 * Holds callbacks that give month and weekday names, blank by default.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.DayOfWeek

data class DateTextProvider(
    val monthName: (Int) -> String = { "" },
    val weekdayName: (DayOfWeek) -> String = { "" },
)
