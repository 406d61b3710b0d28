/*
 * Wraps a JSON payload's "preferences" array, and a missing key decodes to an empty list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreferenceListResponse(
    @SerialName("preferences")
    val preferences: List<PreferenceItemResponse> = ArrayList()
)
