/*
 * Defines the request body for listing a source's transactions. kotlinx.serialization encodes it,
 * with snake_case keys taken from @SerialName. Paging, ordering, a project scope and per-column
 * filters all travel in this one object. Every field except sourceId has a default, so callers set
 * only the fields they need.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * sourceId has no default, so every caller must pass it explicitly, even when it is null. Each
 * filterable column has a value field and a matching FilterType. Date, document number, debtor,
 * creditor, balance and reference also carry a second value, while description and diagnosis do
 * not. Decimal amounts are encoded through DecimalSerializer instead of the default encoding.
 * orderColumn defaults to DATE_DESC.
 */
@Serializable
data class SourceTransactionListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("source_id")
    val sourceId: Long?,
    @SerialName("order")
    val orderColumn: SourceTransactionOrderColumn = SourceTransactionOrderColumn.DATE_DESC,
    @SerialName("project_id")
    val projectId: Long? = null,
    val date: LocalDate? = null,
    @SerialName("second_date")
    val secondDate: LocalDate? = null,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType? = null,
    @SerialName("document_number")
    val documentNumber: Long? = null,
    @SerialName("second_document_number")
    val secondDocumentNumber: Long? = null,
    @SerialName("document_number_filter_type")
    val documentNumberFilterType: FilterType? = null,
    val description: String? = null,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    val debtor: Decimal? = null,
    @SerialName("second_debtor")
    @Serializable(DecimalSerializer::class)
    val secondDebtor: Decimal? = null,
    @SerialName("debtor_filter_type")
    val debtorFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    val creditor: Decimal? = null,
    @SerialName("second_creditor")
    @Serializable(DecimalSerializer::class)
    val secondCreditor: Decimal? = null,
    @SerialName("creditor_filter_type")
    val creditorFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    val balance: Decimal? = null,
    @SerialName("second_balance")
    @Serializable(DecimalSerializer::class)
    val secondBalance: Decimal? = null,
    @SerialName("balance_filter_type")
    val balanceFilterType: FilterType? = null,
    val diagnosis: String? = null,
    @SerialName("diagnosis_filter_type")
    val diagnosisFilterType: FilterType? = null,
    val reference: Long? = null,
    @SerialName("second_reference")
    val secondReference: Long? = null,
    @SerialName("reference_filter_type")
    val referenceFilterType: FilterType? = null
)
