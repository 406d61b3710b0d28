package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so serialization knows every route subtype.
 */
@Serializable
sealed interface Routes {
    /**
     * SerialName fixes the encoded keys, so renaming a property leaves serialized routes
     * unchanged.
     */
    @Serializable
    data class DocumentView(
        @SerialName("document_id") val documentId: Long
    ) : Routes

    @Serializable
    data object PaidCheque : Routes

    @Serializable
    data object ReceivedCheque : Routes

    @Serializable
    data class ChequeView(
        @SerialName("cheque_id") val chequeId: Long,
        @SerialName("direction") val direction: String,
    ) : Routes

    @Serializable data object Salary : Routes
}
