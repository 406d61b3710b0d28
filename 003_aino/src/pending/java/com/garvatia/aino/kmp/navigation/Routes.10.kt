package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable navigation routes of the app.
 */
@Serializable
sealed interface Routes {

    @Serializable
    data class ContactView(
        @SerialName("contact_id") val contactId: Long,
    ) : Routes

    @Serializable
    data object Source : Routes

    @Serializable
    data class SourceList(
        val sourceType: String,
    ) : Routes

    /**
     * SerialName fixes the encoded keys; showTransactions defaults to false, so a route encoded
     * without it still decodes.
     */
    @Serializable
    data class SourceView(
        @SerialName("source_id") val sourceId: Long,
        @SerialName("show_transactions") val showTransactions: Boolean = false,
    ) : Routes
}
