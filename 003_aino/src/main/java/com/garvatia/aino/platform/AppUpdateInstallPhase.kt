/*
 * Names the stages of an update install, declared from DOWNLOADING through RESTARTING.
 */
package com.garvatia.aino.platform

enum class AppUpdateInstallPhase {
    DOWNLOADING,
    VERIFYING,
    PREPARING,
    INSTALLING,
    RESTARTING
}
