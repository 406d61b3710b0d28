/*
 * Runs the current suspend callback once, then again on each GlobalResumePulse emission.
 * collectLatest cancels a still-running call when a new pulse arrives.
 */
package com.garvatia.aino.kmp.extentions

import androidx.compose.runtime.State

import com.garvatia.aino.kmp.ui.screen.dashboard.GlobalResumePulse

import kotlinx.coroutines.flow.collectLatest

private class OnResumeRunner(
    private val latestDelegate: State<suspend () -> Unit>,
) {
    suspend fun run(): Nothing {
        // Run once at start.
        latestDelegate.value()

        // Then run again on every pulse.
        GlobalResumePulse.pulse.collectLatest {
            // Reading value on each pulse picks up whatever callback the State holds at that
            // moment.
            latestDelegate.value()
        }
        error("SharedFlow never completes, this call should never return.")
    }
}
