/*
 * Returns the packaged launcher when non-blank, else a non-blank portable one, else null.
 */
package com.garvatia.aino.kmp.notifications

internal fun desktopNotificationLauncher(packaged: String?, portable: String?): String? =
    listOf(packaged, portable).firstOrNull { !it.isNullOrBlank() }
