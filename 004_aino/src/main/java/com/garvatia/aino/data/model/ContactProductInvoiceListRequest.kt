/*
 * Holds the serializable filter parameters for listing invoices by contact and product, with
 * optional paging, project, two dates and a date filter type.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactId and productId have no defaults, so every caller must pass them, even as null; both
 * dates serialize as ISO-8601 strings, and multi-word fields use snake_case keys.
 */
@Serializable
data class ContactProductInvoiceListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("product_id") val productId: Long?,
    @SerialName("project_id") val projectId: Long? = null,
    @Serializable(with = LocalDateSerializer::class) val date: LocalDate? = null,
    @SerialName("second_date")
    @Serializable(with = LocalDateSerializer::class)
    val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null
)
