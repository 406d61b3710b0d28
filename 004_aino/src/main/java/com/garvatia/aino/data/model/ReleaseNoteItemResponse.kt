/*
 * Carries one release-note entry decoded from serialized data: its text and an integer order
 * value.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseNoteItemResponse(
    val text: String,
    val order: Int
)
