/*
 * Exposes the platform's precise-timing access request as a plain callback.
 */
package com.garvatia.aino.kmp.notifications

internal fun requestPreciseTimingAccessAction(): () -> Unit =
    NotificationPlatform::requestPreciseTimingAccess
