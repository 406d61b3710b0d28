/*
 * Describes the request body for fetching a filtered, ordered, paged list of documents, ready for
 * kotlinx.serialization under the snake_case keys set by each @SerialName. Most filterable columns
 * take a value, a second value and a FilterType, while status and lock take one value each. Dates
 * are written as ISO 8601 strings, and decimals go through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only page, pageSize and documentId have null defaults. Callers must pass orderColumn, which
 * cannot be null, and must also pass every filter field, even as null. With default Json settings,
 * defaulted fields left null are not written, while the other nulls are written out.
 */
@Serializable
data class DocumentListRequest(
    @SerialName("page")
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("document_id")
    val documentId: Long? = null,
    @SerialName("order")
    val orderColumn: DocumentOrderColumn,
    @SerialName("status")
    val status: DocumentStatus?,
    @SerialName("lock")
    val lock: Boolean?,
    @SerialName("number")
    val number: Long?,
    @SerialName("second_number")
    val secondNumber: Long?,
    @SerialName("number_filter_type")
    val numberFilterType: FilterType?,
    @SerialName("reference")
    val reference: Long?,
    @SerialName("second_reference")
    val secondReference: Long?,
    @SerialName("reference_filter_type")
    val referenceFilterType: FilterType?,
    @SerialName("date")
    @Serializable(with = LocalDateSerializer::class)
    val date: LocalDate?,
    @SerialName("second_date")
    @Serializable(with = LocalDateSerializer::class)
    val secondDate: LocalDate?,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType?,
    @SerialName("description")
    val description: String?,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType?,
    @SerialName("amount_price")
    @Serializable(with = DecimalSerializer::class)
    val amountPrice: Decimal?,
    @SerialName("second_amount_price")
    @Serializable(with = DecimalSerializer::class)
    val secondAmountPrice: Decimal?,
    @SerialName("amount_price_filter_type")
    val amountPriceFilterType: FilterType?,
    @SerialName("project")
    val project: String?,
    @SerialName("project_filter_type")
    val projectFilterType: FilterType?
)
