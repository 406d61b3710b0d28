/*
 * Holds the query for a general ledger report as a kotlinx.serialization data class, covering
 * paging, sort order, account ids, date and document-number ranges, project and status, plus
 * per-column filters. Each column filter pairs a value and an optional second value with a
 * FilterType. SerialName fixes every wire key in snake_case, so renaming a Kotlin property leaves
 * the JSON unchanged.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so callers can pass named arguments for only the filters they use.
 * orderColumn defaults to DATE_ASC, accountIds to an empty list, and all the others to null. With
 * kotlinx.serialization's standard Json settings, a property still equal to its default is left
 * out of the output unless encodeDefaults is on. When decoding, a missing key takes its default.
 * LocalDate fields use the ISO-8601 serializer, so dates travel as yyyy-MM-dd strings. Decimal
 * fields go through DecimalSerializer.
 */
@Serializable
data class GeneralLedgerReportRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,

    @SerialName("order") val orderColumn: LedgerReportOrderColumn = LedgerReportOrderColumn.DATE_ASC,

    @SerialName("account_ids") val accountIds: List<Long> = emptyList(),

    @Serializable(with = LocalDateSerializer::class)
    @SerialName("start_date") val startDate: LocalDate? = null,

    @Serializable(with = LocalDateSerializer::class)
    @SerialName("end_date") val endDate: LocalDate? = null,

    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("status") val status: DocumentStatus? = null,

    @SerialName("start_document_number") val startDocumentNumber: Long? = null,
    @SerialName("end_document_number") val endDocumentNumber: Long? = null,


    @SerialName("date")
    @Serializable(with = LocalDateSerializer::class)
    val date: LocalDate? = null,

    @SerialName("second_date")
    @Serializable(with = LocalDateSerializer::class)
    val secondDate: LocalDate? = null,

    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,

    @SerialName("document_number") val documentNumber: Long? = null,
    @SerialName("second_document_number") val secondDocumentNumber: Long? = null,
    @SerialName("document_number_filter_type") val documentNumberFilterType: FilterType? = null,

    @SerialName("account") val account: String? = null,
    @SerialName("account_filter_type") val accountFilterType: FilterType? = null,

    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,

    @Serializable(with = DecimalSerializer::class)
    @SerialName("debtor") val debtor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_debtor") val secondDebtor: Decimal? = null,
    @SerialName("debtor_filter_type") val debtorFilterType: FilterType? = null,

    @Serializable(with = DecimalSerializer::class)
    @SerialName("creditor") val creditor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_creditor") val secondCreditor: Decimal? = null,
    @SerialName("creditor_filter_type") val creditorFilterType: FilterType? = null,

    @Serializable(with = DecimalSerializer::class)
    @SerialName("balance") val balance: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_balance") val secondBalance: Decimal? = null,
    @SerialName("balance_filter_type") val balanceFilterType: FilterType? = null,
    @SerialName("diagnosis") val diagnosis: String? = null,
    @SerialName("diagnosis_filter_type") val diagnosisFilterType: FilterType? = null
)
