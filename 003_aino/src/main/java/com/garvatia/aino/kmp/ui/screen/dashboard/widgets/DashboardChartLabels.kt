/*
 * Turns a Gregorian bucket date into an axis label in the chosen calendar, at the granularity of
 * the interval. Daily, monthly and quarterly labels use the converted date. Jalali quarters take
 * season names from DashboardChartText, and other calendars show a numbered quarter. Weekly labels
 * count weeks from the week that holds the year's first day.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DateTextProvider
import com.garvatia.aino.utils.DateHelper
import com.garvatia.aino.utils.startOfWeek

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import kotlinx.datetime.LocalDate

fun dashboardChartLabel(
    date: LocalDate,
    interval: DashboardInterval,
    calendar: CalendarType,
    text: DateTextProvider,
    chartText: DashboardChartText,
): String {
    val value = DateHelper.fromGregorian(calendar, date)
    return when (interval) {
        DashboardInterval.DAILY -> "${value.day} ${text.monthName(value.month)} ${value.year}"
        DashboardInterval.MONTHLY -> "${text.monthName(value.month)} ${value.year}"
        DashboardInterval.QUARTERLY -> {
            // Months 1-3 give 0 and months 10-12 give 3, so seasons needs at least four entries.
            val quarter = ((value.month - 1) / 3)
            val name = if (calendar == CalendarType.JALALI) {
                chartText.seasons[quarter]
            } else {
                "${chartText.quarter} ${quarter + 1}"
            }
            "$name ${value.year}"
        }
        DashboardInterval.WEEKLY -> {
            val week = date.startOfWeek()
            // The year comes from the week's last day, so a week that crosses New Year is counted
            // in the new year.
            val year = DateHelper.fromGregorian(
                calendar,
                week.plus(6, DateTimeUnit.DAY),
            ).year
            // A week starting 14 days after this one is labelled week 3.
            val firstWeek = DateHelper.fromDate(calendar, year, 1, 1).gregorianDate.startOfWeek()
            "${chartText.week} ${((week.toEpochDays() - firstWeek.toEpochDays()) / 7) + 1L} · $year"
        }
    }
}
