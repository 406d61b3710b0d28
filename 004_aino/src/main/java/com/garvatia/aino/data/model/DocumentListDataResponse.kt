/*
 * Maps a JSON object's "document_list" array to a list of DocumentItemResponse entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentListDataResponse(
    @SerialName("document_list")
    val documentList: List<DocumentItemResponse>
)
