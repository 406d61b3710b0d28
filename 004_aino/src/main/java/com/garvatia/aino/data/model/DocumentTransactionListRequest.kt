/*
 * Serializable request body that selects a document's transactions by document_id, with optional
 * paging.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentTransactionListRequest(
    @SerialName("document_id")
    val documentId: Long,
    @SerialName("page")val page: Int?=null,
    @SerialName("page_size") val pageSize: Int?=null
)
