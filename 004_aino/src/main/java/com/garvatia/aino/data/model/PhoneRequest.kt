/*
 * Serializable request body carrying a phone number, its country code and a device name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property deviceInfo is sent under the key device_name.
 */
@Serializable
data class PhoneRequest(
    @SerialName("country_code")
    val countryCode: String,
    @SerialName("phone")
    val phone: String,
    @SerialName("device_name")
    val deviceInfo: String,
)
