package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.NotificationFeed

// Due notifications only: unread first, then newest display time, then highest entity id, then id.
internal fun NotificationFeed.visibleNotifications(now: Long): List<AppNotification> =
    items.filter { it.scheduledAt <= now }.sortedWith(
        compareBy(AppNotification::read)
            .thenByDescending(AppNotification::displayAt)
            .thenByDescending(AppNotification::entityId)
            .thenBy(AppNotification::id)
    )
