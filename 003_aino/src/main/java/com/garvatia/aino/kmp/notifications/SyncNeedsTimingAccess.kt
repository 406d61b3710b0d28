/*
 * Updates the timing-access flag from the platform first, then suspends while the coordinator
 * synchronizes.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.runtime.MutableState

internal suspend fun syncNeedsTimingAccess(
    coordinator: NotificationCoordinator,
    needsTimingAccess: MutableState<Boolean>
) {
    needsTimingAccess.value = NotificationPlatform.needsPreciseTimingAccess()
    coordinator.synchronize()
}
