package com.garvatia.aino.kmp.ui.viewmodel

import kotlin.ranges.coerceAtLeast

fun hasCompletedAppUpdate(
    currentBuildNumber: Int,
    pendingBuild: Long,
    pendingWebRelease: String,
    currentWebRelease: String
): Boolean {
    // A negative build counts as 0, so current 5 with pending 6 is not complete.
    if (currentBuildNumber.coerceAtLeast(0) < pendingBuild) return false

    return if (pendingWebRelease.isNotEmpty()) {
        currentWebRelease.isNotEmpty() && pendingWebRelease != currentWebRelease
    } else {
        pendingBuild > 0L
    }
}
