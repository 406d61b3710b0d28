package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * The serial name fixes the encoded key, and the false default lets a route without that key
     * still decode.
     */
    @Serializable
    data class ResetPassword(
        @SerialName("restore_authenticated_session_on_back")
        val restoreAuthenticatedSessionOnBack: Boolean = false
    ) : Routes

    @Serializable
    data object Business : Routes

    /**
     * Both keys are required; decoding fails if either is absent.
     */
    @Serializable
    data class Subscription(
        @SerialName("business_id")
        val businessId: Long,
        @SerialName("business_reference_code")
        val businessReferenceCode: String
    ) : Routes

    @Serializable
    data object Profile : Routes

    @Serializable
    data object Session : Routes

    @Serializable
    data object ChangePassword : Routes
}
