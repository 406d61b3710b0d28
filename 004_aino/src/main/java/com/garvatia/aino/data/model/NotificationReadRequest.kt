/*
 * Serializable wrapper around a list of notification ids; with no default, decoding fails when ids
 * is missing.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationReadRequest(
    val ids: List<String>,
)
