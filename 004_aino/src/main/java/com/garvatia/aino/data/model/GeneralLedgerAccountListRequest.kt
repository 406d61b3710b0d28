/*
 * Carries optional paging and filter values for a general ledger account list query; every field
 * defaults to null, so callers set only the filters they use.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The startDate and endDate values are written as ISO-8601 text by kotlinx-datetime's built-in
 * LocalDate serializer.
 */
@Serializable
data class GeneralLedgerAccountListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    val name: String? = null,
    @SerialName("start_date")
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    val endDate: LocalDate? = null,
    @SerialName("project_id")
    val projectId: Long? = null,
    val status: DocumentStatus? = null,
    @SerialName("start_document_number")
    val startDocumentNumber: Long? = null,
    @SerialName("end_document_number")
    val endDocumentNumber: Long? = null,
)
