/*
 * Serializable enum naming the two onboarding tour actions, start and dismiss.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class OnboardingTourAction {
    START,
    DISMISS
}
