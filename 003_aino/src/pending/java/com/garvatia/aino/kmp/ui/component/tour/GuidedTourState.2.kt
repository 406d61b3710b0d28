package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

@Composable
fun rememberFirstVisitGuidedTour(
    id: String,
    businessId: Long,
    stepCount: Int,
    enabled: Boolean = true,
    preferences: PreferencesHelper = koinInject(),
): GuidedTourState {
    // Changing id, businessId or enabled discards this state and starts a fresh tour.
    val state = rememberSaveable(id, businessId, enabled, saver = GuidedTourState.saver(stepCount)) {
        GuidedTourState(stepCount = stepCount)
    }
    val preferenceKey = guidedTourSeenPreferenceKey(id, businessId)

    LaunchedEffect(state, businessId, enabled) {
        if (!enabled) {
            state.close()
            return@LaunchedEffect
        }

        // A state restored by the saver is already checked, so preferences are read only once.
        if (!state.isChecked) {
            val hasSeenTour = preferences.getLong(preferenceKey).first() == 1L
            state.initialize(hasSeenTour = hasSeenTour)
        }

        // Mark the tour as seen once a step has actually been shown.
        snapshotFlow { state.hasDisplayedStep }.first { hasDisplayed -> hasDisplayed }
        // Finishes the write even if the effect is cancelled just after a step shows.
        withContext(NonCancellable) {
            preferences.setLong(preferenceKey, value = 1L)
        }
    }

    return state
}

/**
 * Scoped per business, e.g. id "home" and business 7 give "guided_tour_home_business_7_seen".
 */
internal fun guidedTourSeenPreferenceKey(id: String, businessId: Long) =
    "guided_tour_${id}_business_${businessId}_seen"
