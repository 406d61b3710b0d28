/*
 * Sends one nullable document id under the JSON key document_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentIdRequest(
    @SerialName("document_id") val documentId: Long?,
)
