/*
 * Wraps a single OnboardingTourAction, which kotlinx.serialization writes under the JSON key
 * "action".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateOnboardingTourRequest(
    @SerialName("action")
    val action: OnboardingTourAction
)
