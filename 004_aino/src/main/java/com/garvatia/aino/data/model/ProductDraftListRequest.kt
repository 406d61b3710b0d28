/*
 * Describes the serializable request for a paged, sorted list of product drafts, with optional
 * filters on date, description, person, input, output and amount. Each filter is a value, an
 * optional second value and a FilterType, all under the snake_case keys in the SerialName
 * annotations. The Decimal fields are encoded through DecimalSerializer, since Decimal has no
 * built-in serializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property but productId has a default, so callers must pass productId, even if null, and
 * can leave out the rest. Ordering falls back to DATE_DESC and the unit type to MAIN.
 */
@Serializable
data class ProductDraftListRequest(
    @SerialName("page")
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("product_id")
    val productId: Long?,
    @SerialName("order")
    val orderColumn: ProductDraftOrderColumn = ProductDraftOrderColumn.DATE_DESC,
    @SerialName("project_id")
    val projectId: Long? = null,
    @SerialName("unit_type")
    val unitType: InvoiceUnitType = InvoiceUnitType.MAIN,
    @SerialName("date")
    val date: LocalDate? = null,
    @SerialName("second_date")
    val secondDate: LocalDate? = null,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType? = null,
    @SerialName("description")
    val description: String? = null,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType? = null,
    @SerialName("person")
    val person: String? = null,
    @SerialName("person_filter_type")
    val personFilterType: FilterType? = null,
    @SerialName("input")
    @Serializable(DecimalSerializer::class)
    val input: Decimal? = null,
    @SerialName("second_input")
    @Serializable(DecimalSerializer::class)
    val secondInput: Decimal? = null,
    @SerialName("input_filter_type")
    val inputFilterType: FilterType? = null,
    @SerialName("output")
    @Serializable(DecimalSerializer::class)
    val output: Decimal? = null,
    @SerialName("second_output")
    @Serializable(DecimalSerializer::class)
    val secondOutput: Decimal? = null,
    @SerialName("output_filter_type")
    val outputFilterType: FilterType? = null,
    @SerialName("amount")
    @Serializable(DecimalSerializer::class)
    val amount: Decimal? = null,
    @SerialName("second_amount")
    @Serializable(DecimalSerializer::class)
    val secondAmount: Decimal? = null,
    @SerialName("amount_filter_type")
    val amountFilterType: FilterType? = null
)
