/*
 * Serializable request body for a paged list query scoped by product, with optional account and
 * project ids, a sort order, a unit type and a set of column filters. Each filterable column comes
 * as a value, a second value and a filter type, and all monetary or quantity columns use Decimal
 * encoded through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only productId has no default, so every caller must pass it explicitly, even as null. Under
 * kotlinx.serialization's default settings, a property equal to its default is not written, so an
 * untouched request sends no order or unit_type key. The date, debtor, creditor, balance and
 * amount filters each carry a second value beside the first, while the description and diagnosis
 * filters carry a single string.
 */
@Serializable
data class ProductOtherListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("product_id") val productId: Long?,
    @SerialName("account_id") val accountId: Long? = null,
    @SerialName("order") val orderColumn: ProductOtherOrderColumn = ProductOtherOrderColumn.DATE_DESC,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("unit_type") val unitType: InvoiceUnitType = InvoiceUnitType.MAIN,
    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,
    @SerialName("debtor") @Serializable(DecimalSerializer::class) val debtor: Decimal? = null,
    @SerialName("second_debtor") @Serializable(DecimalSerializer::class) val secondDebtor: Decimal? = null,
    @SerialName("debtor_filter_type") val debtorFilterType: FilterType? = null,
    @SerialName("creditor") @Serializable(DecimalSerializer::class) val creditor: Decimal? = null,
    @SerialName("second_creditor") @Serializable(DecimalSerializer::class) val secondCreditor: Decimal? = null,
    @SerialName("creditor_filter_type") val creditorFilterType: FilterType? = null,
    @SerialName("balance") @Serializable(DecimalSerializer::class) val balance: Decimal? = null,
    @SerialName("second_balance") @Serializable(DecimalSerializer::class) val secondBalance: Decimal? = null,
    @SerialName("balance_filter_type") val balanceFilterType: FilterType? = null,
    @SerialName("diagnosis") val diagnosis: String? = null,
    @SerialName("diagnosis_filter_type") val diagnosisFilterType: FilterType? = null,
    @SerialName("amount") @Serializable(DecimalSerializer::class) val amount: Decimal? = null,
    @SerialName("second_amount") @Serializable(DecimalSerializer::class) val secondAmount: Decimal? = null,
    @SerialName("amount_filter_type") val amountFilterType: FilterType? = null,
)
