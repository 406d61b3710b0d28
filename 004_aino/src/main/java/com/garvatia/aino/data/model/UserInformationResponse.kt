package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user as the profile and the phone and password screens read it. phoneNumber, when
 * not blank, is the national number on its own; phone may hold the full number.
 */
@Serializable
data class UserInformationResponse(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("country_code") val countryCode: String,
    @SerialName("phone") val phone: String,
    @SerialName("phone_number") val phoneNumber: String = "",
)
