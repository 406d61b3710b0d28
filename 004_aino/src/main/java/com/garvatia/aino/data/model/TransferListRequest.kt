/*
 * Describes the request body for a paged, ordered list of transfers, serialized with
 * kotlinx.serialization. Most filterable attributes come as a value plus a FilterType. Number,
 * document number, date and amount price also carry a second value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only page and pageSize have defaults, so callers must pass every other argument, even as null.
 * orderColumn is the one required non-null field. Wire keys come from the SerialName annotations
 * rather than the property names. For example, referenceFromFilterType is sent as
 * reference_from_type, not reference_from_filter_type. Both amount fields are encoded through
 * DecimalSerializer, since Decimal has no built-in serializer.
 */
@Serializable
data class TransferListRequest(
    @SerialName("page")
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: TransferOrderColumn,
    @SerialName("number")
    val number: Long?,
    @SerialName("second_number")
    val secondNumber: Long?,
    @SerialName("number_filter_type")
    val numberFilterType: FilterType?,
    @SerialName("document_number")
    val documentNumber: Long?,
    @SerialName("second_document_number")
    val secondDocumentNumber: Long?,
    @SerialName("document_number_filter_type")
    val documentNumberFilterType: FilterType?,
    @SerialName("date")
    val date: LocalDate?,
    @SerialName("second_date")
    val secondDate: LocalDate?,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType?,
    @SerialName("description")
    val description: String?,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType?,
    @SerialName("from")
    val from: String?,
    @SerialName("from_filter_type")
    val fromFilterType: FilterType?,
    @SerialName("reference_from")
    val referenceFrom: String?,
    @SerialName("reference_from_type")
    val referenceFromFilterType: FilterType?,
    @SerialName("to")
    val to: String?,
    @SerialName("to_filter_type")
    val toFilterType: FilterType?,
    @SerialName("reference_to")
    val referenceTo: String?,
    @SerialName("reference_to_type")
    val referenceToFilterType: FilterType?,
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
