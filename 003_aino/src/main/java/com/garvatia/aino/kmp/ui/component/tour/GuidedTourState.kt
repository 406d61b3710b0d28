/*
 * Tracks which step of a guided tour is showing, and stores per tour id and business whether the
 * tour has been seen. stepIndex puts unchecked (-2) and closed (-1) below the real steps, so a
 * single saveable Int restores the position. rememberFirstVisitGuidedTour reads the seen flag once
 * to start at step 0 or closed. It writes that flag after hasDisplayedStep turns true. previous
 * and next set isPreparing, which blocks further moves until it is set false again.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

/**
 * Holds the step state of a guided tour.
 */
@Stable
class GuidedTourState internal constructor(
    val stepCount: Int,
    initialIndex: Int = UNCHECKED,
) {
    init {
        require(stepCount > 0)
        // The allowed range runs from -2 up to stepCount-1; for example, stepCount 3 allows -2,
        // -1, 0, 1 and 2.
        require(initialIndex in UNCHECKED until stepCount)
    }

    var stepIndex by mutableStateOf(initialIndex)
        private set

    var hasDisplayedStep by mutableStateOf(false)
        internal set
    var isPreparing by mutableStateOf(false)
        internal set

    val isChecked get() = stepIndex != UNCHECKED
    val isActive get() = stepIndex >= 0
    val canGoPrevious get() = isActive && !isPreparing && stepIndex > 0
    val canGoNext get() = isActive && !isPreparing && stepIndex < stepCount - 1
    val canContinue get() = isActive && !isPreparing

    internal fun initialize(seen: Boolean) {
        // This has effect only while unchecked, so an index restored by the saver is never
        // overwritten.
        if (!isChecked) stepIndex = if (seen) CLOSED else 0
    }

    fun previous() {
        if (!canGoPrevious) return
        isPreparing = true
        stepIndex--
    }

    fun next() {
        if (!canContinue) return
        // On the last step, next closes the tour instead of advancing; with stepCount 3, next at
        // index 2 sets CLOSED.
        if (stepIndex == stepCount - 1) {
            close()
        } else {
            isPreparing = true
            stepIndex++
        }
    }

    fun close() {
        stepIndex = CLOSED
        // Resetting isPreparing means a closed tour never keeps navigation blocked.
        isPreparing = false
    }

    companion object {
        private const val UNCHECKED = -2
        private const val CLOSED = -1

        /**
         * Only stepIndex is saved, so hasDisplayedStep and isPreparing restart as false after a
         * restore.
         */
        fun saver(stepCount: Int): Saver<GuidedTourState, Int> = Saver(
            save = { it.stepIndex },
            restore = { GuidedTourState(stepCount, it) },
        )
    }
}

@Composable
fun rememberFirstVisitGuidedTour(
    id: String,
    businessId: Long,
    stepCount: Int,
    enabled: Boolean = true,
    preferences: PreferencesHelper = koinInject(),
): GuidedTourState {
    // A change of id, businessId or enabled discards the saved state and starts a fresh unchecked
    // one.
    val state = rememberSaveable(id, businessId, enabled, saver = GuidedTourState.saver(stepCount)) {
        GuidedTourState(stepCount = stepCount)
    }
    val preferenceKey = guidedTourSeenPreferenceKey(id, businessId)

    LaunchedEffect(state, businessId, enabled) {
        if (!enabled) {
            state.close()
            return@LaunchedEffect
        }

        if (!state.isChecked) {
            // Only a stored value of exactly 1 counts as seen; any other value starts the tour at
            // step 0.
            val hasSeenTour = preferences.getLong(preferenceKey).first() == 1L
            state.initialize(seen = hasSeenTour)
        }

        // Mark the tour as seen once a step has actually been shown.
        snapshotFlow { state.hasDisplayedStep }.first { hasDisplayed -> hasDisplayed }
        // NonCancellable lets the write finish even if the effect is cancelled by new keys or by
        // leaving composition.
        withContext(NonCancellable) {
            preferences.setLong(preferenceKey, value = 1L)
        }
    }

    return state
}

internal fun guidedTourSeenPreferenceKey(id: String, businessId: Long) =
    "guided_tour_${id}_business_${businessId}_seen"
