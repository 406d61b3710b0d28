/*
 * Decodes a JSON body's "session_list" array into a list of session items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionDataResponse(
    @SerialName("session_list") val sessionList: List<SessionItemResponse>
)
