package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user's account, as the profile, change-password and change-mobile screens read it.
 * Any missing key falls back to empty text.
 */
@Serializable
data class UserInformationResponse(
    @SerialName("first_name") val firstName: String = "",
    @SerialName("last_name") val lastName: String = "",
    @SerialName("country_code") val countryCode: String = "",
    @SerialName("phone") val phone: String = "",
    @SerialName("phone_number") val phoneNumber: String = "",
)
