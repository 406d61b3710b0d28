/*
 * Serializable wrapper that sends preference items under a single field named list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EditPreferenceRequest(
    val list: List<PreferenceItemRequest>
)
