/*
 * Holds the five fields NotificationLinks.parse reads, in order, from a notification URL.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.NotificationKind

data class NotificationLink(
    val businessId: Long,
    val financialYearId: Long,
    val kind: NotificationKind,
    val entityId: Long,
    val id: String,
)
