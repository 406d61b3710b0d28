/*
 * A serializable request body naming the documents to print and the page type, defaulting to an
 * empty id list and A4.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrintAccountingDocumentRequest(
    @SerialName("document_ids")
    val documentIds: List<Long> = arrayListOf(),
    @SerialName("page_type")
    val pageType: PageType = PageType.A4,
)
