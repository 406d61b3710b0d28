/*
 * Models the request body for a paged, sorted and filtered salary list, built with
 * kotlinx.serialization. Number, document number, date and amount each carry a value, a second
 * value and their own FilterType, while description and project carry one value and a FilterType.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only page and pageSize have defaults; every other nullable field must be passed explicitly, and
 * orderColumn cannot be null. Both Decimal amounts are encoded through DecimalSerializer.
 */
@Serializable
data class SalaryListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order") val orderColumn: SalaryOrderColumn,
    val number: Long?,
    @SerialName("second_number") val secondNumber: Long?,
    @SerialName("number_filter_type") val numberFilterType: FilterType?,
    @SerialName("document_number") val documentNumber: Long?,
    @SerialName("second_document_number") val secondDocumentNumber: Long?,
    @SerialName("document_number_filter_type") val documentNumberFilterType: FilterType?,
    val date: LocalDate?,
    @SerialName("second_date") val secondDate: LocalDate?,
    @SerialName("date_filter_type") val dateFilterType: FilterType?,
    val description: String?,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType?,
    @SerialName("amount_price") @Serializable(DecimalSerializer::class) val amountPrice: Decimal?,
    @SerialName("second_amount_price") @Serializable(DecimalSerializer::class) val secondAmountPrice: Decimal?,
    @SerialName("amount_price_filter_type") val amountPriceFilterType: FilterType?,
    val project: String?,
    @SerialName("project_filter_type") val projectFilterType: FilterType?,
)
