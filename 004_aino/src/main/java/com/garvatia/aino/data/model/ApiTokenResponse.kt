/*
 * Describes a token response decoded from JSON by kotlinx.serialization, with @SerialName mapping
 * each snake_case key to a property.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both verification fields default to null, so payloads lacking those keys still decode.
 */
@Serializable
data class ApiTokenResponse(
    @SerialName("api_token") val apiToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresIn: Long,
    @SerialName("refresh_expires_in") val refreshExpiresIn: Long,
    @SerialName("session_state") val sessionState: AuthSessionState,
    @SerialName("verification_expires_in") val verificationExpiresIn: Long? = null,
    @SerialName("verification_resend_available_in") val verificationResendAvailableIn: Long? = null,
)
