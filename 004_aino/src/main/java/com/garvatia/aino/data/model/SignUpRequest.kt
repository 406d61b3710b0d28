/*
 * Sign-up body: names and referral code under snake_case keys, plus the password and the platform
 * as a Gateway.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignUpRequest(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    val password: String,
    @SerialName("referral_code") val referralCode: String,
    val platform: Gateway,
)
