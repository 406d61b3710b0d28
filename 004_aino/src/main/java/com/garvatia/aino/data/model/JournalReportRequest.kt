/*
 * Describes a journal report query as a serializable value, with paging, a sort column, flat date,
 * project, status and document-number bounds, and per-column filter groups. Each group pairs a
 * value, sometimes a second value, with a FilterType that travels beside it. The class performs no
 * checks itself, so it is up to the consumer to decide how the values and filter types combine.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments; all default to null
 * except the order, which is DATE_ASC. Each property is serialized under its snake_case SerialName
 * rather than its Kotlin name, and the four Decimal amounts go through DecimalSerializer.
 */
@Serializable
data class JournalReportRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order") val orderColumn: JournalReportOrderColumn = JournalReportOrderColumn.DATE_ASC,
    @SerialName("start_date") val startDate: LocalDate? = null,
    @SerialName("end_date") val endDate: LocalDate? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("status") val status: DocumentStatus? = null,
    @SerialName("start_document_number") val startDocumentNumber: Long? = null,
    @SerialName("end_document_number") val endDocumentNumber: Long? = null,

    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,

    @SerialName("document_number") val documentNumber: Long? = null,
    @SerialName("second_document_number") val secondDocumentNumber: Long? = null,
    @SerialName("document_number_filter_type") val documentNumberFilterType: FilterType? = null,

    @SerialName("account") val account: String? = null,
    @SerialName("account_filter_type") val accountFilterType: FilterType? = null,

    @SerialName("detail") val detail: String? = null,
    @SerialName("detail_filter_type") val detailFilterType: FilterType? = null,

    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,

    @SerialName("debtor")
    @Serializable(with = DecimalSerializer::class) val debtor: Decimal? = null,
    @SerialName("second_debtor")
    @Serializable(with = DecimalSerializer::class) val secondDebtor: Decimal? = null,
    @SerialName("debtor_filter_type") val debtorFilterType: FilterType? = null,

    @SerialName("creditor")
    @Serializable(with = DecimalSerializer::class) val creditor: Decimal? = null,
    @SerialName("second_creditor")
    @Serializable(with = DecimalSerializer::class) val secondCreditor: Decimal? = null,
    @SerialName("creditor_filter_type") val creditorFilterType: FilterType? = null,
)
