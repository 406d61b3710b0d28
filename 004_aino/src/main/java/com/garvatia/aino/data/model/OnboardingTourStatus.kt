/*
 * Serializable lifecycle states of the onboarding tour; only NOT_STARTED and STARTED make it
 * shown.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class OnboardingTourStatus {
    DISABLED,
    NOT_STARTED,
    STARTED,
    DISMISSED,
    COMPLETED
}
