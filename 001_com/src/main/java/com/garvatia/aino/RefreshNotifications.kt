/*
 * Exposes the background notification refresh as a Koin extension and returns its Boolean result.
 */
package com.garvatia.aino

import com.garvatia.aino.kmp.notifications.refreshNotificationsInBackground
import org.koin.core.Koin

internal suspend fun Koin.refreshNotifications(): Boolean {
    return refreshNotificationsInBackground()
}
