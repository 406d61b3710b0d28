package com.garvatia.aino.kmp.security

/**
 * Lets a short, app-started trip outside the window (a file or image picker) pass without the
 * app lock: the pause it causes does not lock, and the resume after it counts as fresh activity.
 */
object AutoLockBypassManager {
    private var active = false
    private var pauseObserved = false

    @Synchronized
    fun beginBypass() {
        active = true
        pauseObserved = false
    }

    @Synchronized
    fun endBypass() {
        active = false
    }

    @Synchronized
    fun isBypassActive(): Boolean = active

    @Synchronized
    fun markPauseObserved() {
        pauseObserved = true
    }

    /** True once for a pause that happened while the bypass was active. */
    @Synchronized
    fun consumeBypass(): Boolean = pauseObserved.also { pauseObserved = false }
}
