/*
 * Works out, from the unread notifications, the previous run's list and the still-pending ids,
 * which pending ids to cancel, which ids that left the unread set to remove, what to schedule and
 * what to keep. Read items are dropped first, and the schedule window holds at most limit items
 * ordered by time, then id.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.AppNotification

internal data class NotificationSchedulePlan(
    val removePending: Set<String>,
    val removeDelivered: Set<String>,
    val schedule: List<AppNotification>,
    val retained: List<AppNotification>
)

internal fun notificationSchedulePlan(
    items: List<AppNotification>,
    previous: List<AppNotification>,
    pending: Set<String>,
    now: Long,
    limit: Int = 64
): NotificationSchedulePlan {
    val wanted = items.filterNot { it.read }.associateBy { it.id }
    val old = previous.associateBy { it.id }
    // Skip items older than a day and past items that were already delivered unchanged.
    val window = wanted.values.filter {
        it.scheduledAt >= now - 86_400_000L &&
            (it.scheduledAt > now || it.id in pending || old[it.id]?.scheduledAt != it.scheduledAt)
    }.sortedWith(compareBy<AppNotification> { it.scheduledAt }.thenBy { it.id }).take(limit)
    val windowIds = window.mapTo(mutableSetOf()) { it.id }
    // Pending entries that fell out of the window or changed since the previous run.
    val cancel = pending.filterNot { it in windowIds && old[it] == wanted[it] }.toMutableSet()
    val recent = pending - cancel
    return NotificationSchedulePlan(
        cancel,
        old.keys - wanted.keys,
        window.filter { it.id !in recent },
        wanted.values.filter {
            // Retained covers ids still pending unchanged, plus past items whose time matches the
            // previous run and are no longer pending, treated as delivered.
            it.id in recent || (old[it.id]?.scheduledAt == it.scheduledAt && it.scheduledAt <= now && it.id !in pending)
        }
    )
}
