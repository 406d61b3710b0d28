/*
 * Carries a nullable session ID, serialized under the JSON key "session_id".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionIdRequest(
    @SerialName("session_id") val sessionId: Long?
)
