/*
 * Runs one tour step. It prepares the key, then waits until that key's target has nonzero width
 * and is registered with the reveal state. It scrolls the target into view and waits a frame. It
 * reveals the target only if the step index still matches, and records that a step was shown.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.withFrameNanos

import com.svenjacobs.reveal.RevealState

import kotlinx.coroutines.flow.first

private suspend fun guidedTourDisplayed(key: String, state: GuidedTourState, index: Int, revealState: RevealState, prepareDelegate: State<suspend (String) -> Unit>, targets: SnapshotStateMap<String, TourTarget>): Boolean {
    prepareDelegate.value(key)

    val target = snapshotFlow {
        targets[key]?.takeIf { it.bounds.width > 0f && revealState.containsRevealable(key) }
    }.first { it != null }!!

    target.requester.bringIntoView()
    withFrameNanos { }

    // The step may change while this function is suspended, so a stale step returns false without
    // revealing.
    if (state.stepIndex != index) {
        return false
    }

    return revealState.tryReveal(key).also { displayed ->
        if (displayed) {
            state.hasDisplayedStep = true
        }
    }
}
