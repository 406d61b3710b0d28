package com.garvatia.aino

import com.garvatia.aino.kmp.notifications.refreshNotificationsInBackground

/**
 * Returns whatever the background refresh reports and adds no handling of its own.
 */
private suspend fun refreshNotifications(): Boolean {
    return refreshNotificationsInBackground()
}
