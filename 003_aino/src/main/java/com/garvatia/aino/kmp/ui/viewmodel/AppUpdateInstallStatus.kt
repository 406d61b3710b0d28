/*
 * Stages of an app update install, plus FAILED and the resting IDLE.
 */
package com.garvatia.aino.kmp.ui.viewmodel

enum class AppUpdateInstallStatus {
    IDLE,
    DOWNLOADING,
    PAUSED,
    VERIFYING,
    PREPARING,
    INSTALLING,
    RESTARTING,
    FAILED
}
