package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * Fields serialize as source_id and source_type, and both default to null, so neither argument
     * is required.
     */
    @Serializable
    data class OperationSource(
        @SerialName("source_id") val sourceId: Long? = null,
        @SerialName("source_type") val sourceType: String? = null,
    ) : Routes

    @Serializable
    data class DialogOperationSource(
        @SerialName("source_id") val sourceId: Long? = null,
        @SerialName("source_type") val sourceType: String? = null,
    ) : Routes

}
