package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * Serialized key is project_id; a missing id decodes as null.
     */
    @Serializable
    data class OperationProjectScreen(
        @SerialName("project_id") val projectId: Long? = null,
    ) : Routes

    /**
     * Key is membership_id; null when absent.
     */
    @Serializable
    data class OperationMembership(
        @SerialName("membership_id") val membershipId: Long? = null,
    ) : Routes
}
