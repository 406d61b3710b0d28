/*
 * Turns a due date and a rule into an epoch-millisecond firing time in a given zone. Reorder
 * alerts have no due date, so they fire at the rule's time of day on the next such moment.
 */
package com.garvatia.aino.data.model

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * For example, minuteOfDay 570 with daysBefore 3 and a due date of the 10th gives the 7th at 09:30
 * local time.
 */
fun notificationTime(due: LocalDate, rule: NotificationRule, zone: TimeZone): Long =
    due.minus(rule.daysBefore, DateTimeUnit.DAY)
        .atTime(rule.minuteOfDay / 60, rule.minuteOfDay % 60)
        .toInstant(zone).toEpochMilliseconds()

fun reorderNotificationTime(now: Long, rule: NotificationRule, zone: TimeZone): Long {
    val today = Instant.fromEpochMilliseconds(now).toLocalDateTime(zone).date
    val candidate = notificationTime(today, rule.copy(daysBefore = 0), zone)
    // Because of >=, a time exactly equal to now still fires today.
    return if (candidate >= now) candidate else {
        notificationTime(today.plus(1, DateTimeUnit.DAY), rule.copy(daysBefore = 0), zone)
    }
}
