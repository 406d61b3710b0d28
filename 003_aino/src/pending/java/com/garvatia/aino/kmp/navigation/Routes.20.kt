package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All navigation routes as type-safe @Serializable objects.
 */
@Serializable
sealed interface Routes {

    /**
     * A null contactId opens the route without a contact; it serializes under "contact_id".
     */
    @Serializable
    data class OperationContact(
        @SerialName("contact_id")
        val contactId: Long? = null,
    ) : Routes

    @Serializable
    data class DialogOperationContact(
        @SerialName("contact_id")
        val contactId: Long? = null,
    ) : Routes

}
