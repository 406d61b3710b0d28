/*
 * Deserializes a verification result with a reset flag and an auth session state. Its token
 * response becomes null when the JSON omits it.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyDataResponse(
    @SerialName("reset") val reset: Boolean,
    @SerialName("session_state") val sessionState: AuthSessionState,
    @SerialName("token_response") val tokenResponse: ApiTokenResponse? = null,
)
