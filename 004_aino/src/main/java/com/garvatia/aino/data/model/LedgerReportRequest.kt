/*
 * Describes a ledger report query as one kotlinx.serialization object: paging, a sort order,
 * scoping ids, date and document-number bounds, and a set of per-column filters. Each filter pairs
 * a value with its own FilterType. Dates, document numbers and the three amounts also carry a
 * second value. Each field is written under its snake_case key. Every field but the order defaults
 * to null, so a caller sets only the criteria it needs, and the order falls back to DATE_ASC.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName keys, not the property names, form the wire format, so orderColumn travels as
 * order. Renaming a property leaves the output unchanged, but changing a key alters what is sent.
 * The debtor, creditor and balance amounts and their second values go through DecimalSerializer.
 * As a data class, copy can derive a new request that changes one filter or the page while keeping
 * the rest.
 */
@Serializable
data class LedgerReportRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order") val orderColumn: LedgerReportOrderColumn = LedgerReportOrderColumn.DATE_ASC,
    @SerialName("account_id") val accountId: Long? = null,
    @SerialName("product_id") val productId: Long? = null,
    @SerialName("contact_id") val contactId: Long? = null,
    @SerialName("source_id") val sourceId: Long? = null,
    @SerialName("start_date") val startDate: LocalDate? = null,
    @SerialName("end_date") val endDate: LocalDate? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("status") val status: DocumentStatus? = null,
    @SerialName("start_document_number") val startDocumentNumber: Long? = null,
    @SerialName("end_document_number") val endDocumentNumber: Long? = null,

    // Filters
    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("document_number") val documentNumber: Long? = null,
    @SerialName("second_document_number") val secondDocumentNumber: Long? = null,
    @SerialName("document_number_filter_type") val documentNumberFilterType:FilterType? = null,
    @SerialName("account") val account: String? = null,
    @SerialName("account_filter_type") val accountFilterType: FilterType? = null,
    @SerialName("detail") val detail: String? = null,
    @SerialName("detail_filter_type") val detailFilterType: FilterType? = null,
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
)
