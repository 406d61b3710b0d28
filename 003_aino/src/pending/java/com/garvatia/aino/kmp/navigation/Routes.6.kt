package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    @Serializable
    data class ChangeMobileNumber(

        @SerialName("current_country_code")
        val currentCountryCode: String = "",
        @SerialName("current_phone")
        val currentPhone: String = "",

        ) : Routes


    //-- Account --
    @Serializable
    data class ChangeAccountInformation(
        @SerialName("first_name") val firstName: String,
        @SerialName("last_name") val lastName: String,
    ) : Routes


}
