/*
 * Presents separate hour and minute Compose states as one LocalTime, writes both states back on
 * update, and combines the time with a chosen date into a LocalDateTime.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.MutableState
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime

private class ChequeOperationTimeState(
    private val hour: MutableState<Int>,
    private val minute: MutableState<Int>
) {
    /**
     * Seconds and nanoseconds are always zero, and LocalTime throws if either stored value is out
     * of range.
     */
    val time: LocalTime
        get() = LocalTime(hour.value, minute.value)

    fun update(value: LocalTime) {
        hour.value = value.hour
        minute.value = value.minute
    }

    fun toDateTime(date: LocalDate): LocalDateTime {
        // Reads both states once through time, so the result's seconds and nanoseconds are zero.
        val selectedTime = time
        return LocalDateTime(
            year = date.year,
            month = date.month,
            day = date.day,
            hour = selectedTime.hour,
            minute = selectedTime.minute,
            second = selectedTime.second,
            nanosecond = selectedTime.nanosecond
        )
    }
}
