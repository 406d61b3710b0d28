package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serializable navigation destinations.
@Serializable
sealed interface Routes {

    @Serializable
    data object Account : Routes

    @Serializable
    data object Balance : Routes

    /**
     * Serialized keys are snake_case; both fields have defaults, so Invoice() needs no arguments.
     */
    @Serializable
    data class Invoice(
        @SerialName("invoice_type") val invoiceType: String? = null,
        @SerialName("due_filter") val dueFilter: Boolean = false,
    ) : Routes
}
