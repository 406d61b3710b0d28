package com.garvatia.aino.kmp.ui.utils

import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate

/**
 * Resolves the default date to show on a form as a slash-separated string
 * in the given calendar: the current date when the financial year bounds are
 * unknown or contain it, otherwise the financial year's end date.
 */
fun resolveDefaultFinancialDate(
    calendarType: CalendarType,
    financialYearStartDate: LocalDate?,
    financialYearEndDate: LocalDate?,
    currentDate: LocalDate = getNow().date
): String {
    // The range includes both ends, and if either bound is missing the current date is used.
    val resolvedDate = if (
        financialYearStartDate == null ||
        financialYearEndDate == null ||
        currentDate in financialYearStartDate..financialYearEndDate
    ) {
        currentDate
    } else {
        financialYearEndDate
    }

    return resolvedDate.toDateSlashString(calendarType)
}
