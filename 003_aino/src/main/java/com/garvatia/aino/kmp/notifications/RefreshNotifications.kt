/*
 * Suspending wrapper that asks the given coordinator to refresh.
 */
package com.garvatia.aino.kmp.notifications

internal suspend fun refreshNotifications(coordinator: NotificationCoordinator) {
    coordinator.refresh()
}
