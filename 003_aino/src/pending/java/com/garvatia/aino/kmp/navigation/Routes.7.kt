package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    @Serializable
    data object Dashboard : Routes

    /**
     * The encoded key stays "business_id", so renaming the Kotlin property leaves
     * already-serialized routes readable.
     */
    @Serializable
    data class Backup(
        @SerialName("business_id")
        val businessId: Long,
    ) : Routes

    @Serializable
    data object Setting : Routes

    @Serializable
    data object AboutAino : Routes

    @Serializable
    data object Membership : Routes

    @Serializable
    data object PrintSetting : Routes

    @Serializable
    data object PrinterSetting : Routes
}
