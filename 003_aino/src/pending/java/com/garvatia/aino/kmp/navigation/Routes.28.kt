package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Navigation routes; these route classes hold optional Long identifiers
// serialized under snake_case keys.
@Serializable
sealed interface Routes {
    @Serializable data class OperationDocument(
        @SerialName("document_id") val documentId: Long? = null,
        @SerialName("copy_from_document_id") val copyFromDocumentId: Long? = null
    ) : Routes

    /**
     * transferId defaults to null, so this route can be built without arguments.
     */
    @Serializable data class DialogOperationTransfer(
        @SerialName("transfer_id") val transferId: Long? = null,
    ) : Routes
}
