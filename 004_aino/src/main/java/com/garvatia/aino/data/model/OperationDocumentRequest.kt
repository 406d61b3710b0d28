/*
 * Describes the JSON body of an operation document request, with each property bound to a
 * snake_case key through SerialName.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When this is decoded, every key except project_name must be present, even for nullable fields,
 * because only projectName has a default.
 */
@Serializable
data class OperationDocumentRequest(
    @SerialName("document_id")
    val documentId: Long?,
    @SerialName("number")
    val number: Long?,
    @SerialName("project_id")
    val projectId: Long?,
    @SerialName("project_name")
    val projectName: String? = null,
    @SerialName("reference")
    val reference: Long?,
    @SerialName("date")
    val date: LocalDateTime,
    @SerialName("description")
    val description: String,
    @SerialName("draft")
    val draft: Boolean,
    @SerialName("list")
    val list: List<DocumentItemRequest>
)
