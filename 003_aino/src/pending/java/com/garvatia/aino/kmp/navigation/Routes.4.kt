package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    /**
     * Serialized keys are the snake_case SerialName values, so properties can be renamed safely;
     * fields with defaults may be omitted when decoding.
     */
    @Serializable
    data class VerifyCode(
        @SerialName("country_code") val countryCode: String,
        val phone: String,
        @SerialName("verification_resend_available_in") val verificationResendAvailableIn: Long = 60L,
        @SerialName("restore_authenticated_session_on_back") val restoreAuthenticatedSessionOnBack: Boolean = false,
        @SerialName("navigate_to_profile_on_authenticated") val navigateToProfileOnAuthenticated: Boolean = false,
        @SerialName("mobile_change_new_country_code") val mobileChangeNewCountryCode: String = "",
        @SerialName("mobile_change_new_phone") val mobileChangeNewPhone: String = "",
        @SerialName("navigate_to_mobile_change_new_number_on_verified") val navigateToMobileChangeNewNumberOnVerified: Boolean = false,
    ) : Routes

}
