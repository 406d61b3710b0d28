/*
 * Sign-in body: country code and phone name the account; deviceInfo is sent under device_name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignInRequest(
    @SerialName("country_code") val countryCode: String,
    val phone: String,
    val password: String,
    @SerialName("device_name") val deviceInfo: String,
)
