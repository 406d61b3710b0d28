/*
 * Wraps the required cause of a failed update install, with an optional installer URL.
 */
package com.garvatia.aino.platform

class AppUpdateInstallException(
    message: String?,
    val installerUrl: String?,
    cause: Throwable
) : Exception(message, cause)
