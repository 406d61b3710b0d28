package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so the serializer knows every Routes subtype.
 */
@Serializable
sealed interface Routes {

    @Serializable
    data object NavGraphUser : Routes

    @Serializable
    data object NavGraphDashboard : Routes

    // Special destinations
    @Serializable
    data object None : Routes

    @Serializable
    data object Splash : Routes

    // Authentication destinations
    @Serializable
    data object Phone : Routes

    /**
     * SerialName fixes the encoded keys, so these properties can be renamed without changing them.
     */
    @Serializable
    data class SignIn(
        @SerialName("country_code") val countryCode: String,
        @SerialName("phone") val phone: String,
    ) : Routes

    @Serializable
    data object SignUp : Routes

    /**
     * Fields with defaults may be absent when decoding. The last four have no SerialName, so they
     * are keyed by property name, and renaming them changes the encoded form.
     */
    @Serializable
    data class VerifyCode(
        @SerialName("country_code") val countryCode: String,
        @SerialName("phone") val phone: String,
        @SerialName("verification_resend_available_in") val verificationResendAvailableIn: Long = 60L,
        @SerialName("restore_authenticated_session_on_back") val restoreAuthenticatedSessionOnBack: Boolean = false,
        val navigateToProfileOnAuthenticated: Boolean = false,
        val mobileChangeNewCountryCode: String = "",
        val mobileChangeNewPhone: String = "",
        val navigateToMobileChangeNewNumberOnVerified: Boolean = false,
    ) : Routes
}
