/*
 * Describes a paged, ordered query for contact drafts, serialized with kotlinx.serialization under
 * snake_case keys. Each filterable column comes as a value plus its own FilterType. Date, number
 * and amount also take a second value of the same type. Description, person and project take one
 * text value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactId is the only parameter without a default, so every caller must pass it, even as null.
 * order falls back to DATE_DESC. Both amount fields are encoded through DecimalSerializer.
 */
@Serializable
data class ContactDraftListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("order") val orderColumn: ContactDraftOrderColumn = ContactDraftOrderColumn.DATE_DESC,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("number") val number: Long? = null,
    @SerialName("second_number") val secondNumber: Long? = null,
    @SerialName("number_filter_type") val numberFilterType: FilterType? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,
    @SerialName("person") val person: String? = null,
    @SerialName("person_filter_type") val personFilterType: FilterType? = null,
    @SerialName("amount") @Serializable(with = DecimalSerializer::class) val amount: Decimal? = null,
    @SerialName("second_amount") @Serializable(with = DecimalSerializer::class) val secondAmount: Decimal? = null,
    @SerialName("amount_filter_type") val amountFilterType: FilterType? = null,
    @SerialName("project") val project: String? = null,
    @SerialName("project_filter_type") val projectFilterType: FilterType? = null,
)
