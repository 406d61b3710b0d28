/*
 * Serializable snapshot of notification settings, items, server time and a push key; every field
 * has a default, so a payload missing any of them still decodes.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationFeed(
    val settings: NotificationSettings = NotificationSettings(),
    val items: List<AppNotification> = emptyList(),
    val serverTime: Long = 0L,
    val webPushPublicKey: String = "",
)
