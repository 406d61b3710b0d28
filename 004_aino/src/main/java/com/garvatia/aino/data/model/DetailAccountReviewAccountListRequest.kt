/*
 * Holds optional paging, name, id, date-range and status filters for a list request, serialized by
 * kotlinx.serialization with snake_case keys.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null; under Json's default encodeDefaults = false, properties left at
 * null are omitted from the encoded output.
 */
@Serializable
data class DetailAccountReviewAccountListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    val name: String? = null,
    @SerialName("product_id")
    val productId: Long? = null,
    @SerialName("contact_id")
    val contactId: Long? = null,
    @SerialName("source_id")
    val sourceId: Long? = null,
    @SerialName("start_date")
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    val endDate: LocalDate? = null,
    @SerialName("project_id")
    val projectId: Long? = null,
    val status: DocumentStatus? = null,
)
