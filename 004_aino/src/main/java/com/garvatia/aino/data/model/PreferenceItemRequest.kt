/*
 * Serializable body that sends one preference as a JSON name and string value pair.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreferenceItemRequest(
    @SerialName("name")
    val name: PreferenceKey,
    @SerialName("value")
    val value: String,
)
