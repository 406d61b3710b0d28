/*
 * Deserializes a JSON body with two Long fields: how long a verification code stays valid, and how
 * long until it can be resent.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerificationCodeResponse(
    @SerialName("verification_expires_in") val verificationExpiresIn: Long,
    @SerialName("verification_resend_available_in") val verificationResendAvailableIn: Long
)
