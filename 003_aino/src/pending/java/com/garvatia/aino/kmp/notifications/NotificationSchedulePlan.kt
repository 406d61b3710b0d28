package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.AppNotification

internal data class NotificationSchedulePlan(
    val removePending: Set<String>,
    val removeDelivered: Set<String>,
    val schedule: List<AppNotification>,
    val retained: List<AppNotification>
)
