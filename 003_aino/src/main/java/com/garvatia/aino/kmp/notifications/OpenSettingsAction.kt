/*
 * Exposes the platform's open-settings call as a plain callback.
 */
package com.garvatia.aino.kmp.notifications

internal fun openSettingsAction(): () -> Unit = NotificationPlatform::openSettings
