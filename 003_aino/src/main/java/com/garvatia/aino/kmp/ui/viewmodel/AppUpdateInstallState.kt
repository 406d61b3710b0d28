/*
 * Immutable snapshot of an app update install: its status plus optional progress, error text and
 * installer URL, with derived flags that AppUpdateViewModel uses to gate actions.
 */
package com.garvatia.aino.kmp.ui.viewmodel

data class AppUpdateInstallState(
    val status: AppUpdateInstallStatus = AppUpdateInstallStatus.IDLE,
    val progressPercent: Int? = null,
    val errorMessage: String? = null,
    val installerUrl: String? = null
) {
    /**
     * True for every status except IDLE and FAILED; while true, AppUpdateViewModel ignores new
     * checks and install requests.
     */
    val isRunning: Boolean
        get() = status == AppUpdateInstallStatus.DOWNLOADING ||
                status == AppUpdateInstallStatus.PAUSED ||
                status == AppUpdateInstallStatus.VERIFYING ||
                status == AppUpdateInstallStatus.PREPARING ||
                status == AppUpdateInstallStatus.INSTALLING ||
                status == AppUpdateInstallStatus.RESTARTING

    val canTogglePause: Boolean
        get() = status == AppUpdateInstallStatus.DOWNLOADING || status == AppUpdateInstallStatus.PAUSED

    val isPaused: Boolean
        get() = status == AppUpdateInstallStatus.PAUSED
}
