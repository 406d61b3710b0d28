/*
 * Describes the serializable request body that asks for a product's transaction list, with paging,
 * sort order, unit type and optional column filters. Dates are written as ISO-8601 text through
 * kotlinx-datetime's serializer, and every Decimal filter value goes through DecimalSerializer.
 * All wire keys are fixed by SerialName, so renaming a Kotlin property leaves the payload
 * unchanged.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every filterable column uses three fields that share one key stem: the value, a second_ value
 * and a _filter_type, as in input, second_input and input_filter_type. All three default to null,
 * so an unused filter can simply be left out of the constructor call. productId has no default, so
 * each caller must pass it by name, even when the value is null. The order defaults to DATE_ASC
 * and unitType defaults to MAIN, so they take those values whenever the caller does not set them.
 */
@Serializable
data class ProductTransactionListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("product_id") val productId: Long?,
    @SerialName("order") val orderColumn: ProductTransactionOrderColumn = ProductTransactionOrderColumn.DATE_ASC,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("unit_type") val unitType: InvoiceUnitType = InvoiceUnitType.MAIN,
    @SerialName("date") @Serializable(LocalDateSerializer::class) val date: LocalDate? = null,
    @SerialName("second_date") @Serializable(LocalDateSerializer::class) val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("document_number") val documentNumber: Long? = null,
    @SerialName("second_document_number") val secondDocumentNumber: Long? = null,
    @SerialName("document_number_filter_type") val documentNumberFilterType: FilterType? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,
    @SerialName("person") val person: String? = null,
    @SerialName("person_filter_type") val personFilterType: FilterType? = null,
    @SerialName("input") @Serializable(DecimalSerializer::class) val input: Decimal? = null,
    @SerialName("second_input") @Serializable(DecimalSerializer::class) val secondInput: Decimal? = null,
    @SerialName("input_filter_type") val inputFilterType: FilterType? = null,
    @SerialName("output") @Serializable(DecimalSerializer::class) val output: Decimal? = null,
    @SerialName("second_output") @Serializable(DecimalSerializer::class) val secondOutput: Decimal? = null,
    @SerialName("output_filter_type") val outputFilterType: FilterType? = null,
    @SerialName("balance") @Serializable(DecimalSerializer::class) val balance: Decimal? = null,
    @SerialName("second_balance") @Serializable(DecimalSerializer::class) val secondBalance: Decimal? = null,
    @SerialName("balance_filter_type") val balanceFilterType: FilterType? = null,
    @SerialName("amount") @Serializable(DecimalSerializer::class) val amount: Decimal? = null,
    @SerialName("second_amount") @Serializable(DecimalSerializer::class) val secondAmount: Decimal? = null,
    @SerialName("amount_filter_type") val amountFilterType: FilterType? = null,
    @SerialName("unit_price") @Serializable(DecimalSerializer::class) val unitPrice: Decimal? = null,
    @SerialName("second_unit_price") @Serializable(DecimalSerializer::class) val secondUnitPrice: Decimal? = null,
    @SerialName("unit_price_filter_type") val unitPriceFilterType: FilterType? = null
)
