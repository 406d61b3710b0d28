/*
 * Holds the paging, sort order and filter settings of a capital statement report query, mapped by
 * kotlinx.serialization to snake_case keys. Each filter group pairs a value with a FilterType, and
 * the date and amount groups also carry a second value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties default to null except orderColumn, which falls back to DATE_ASC, so a request
 * built with no arguments still names a sort order. Both amounts go through DecimalSerializer.
 */
@Serializable
data class CapitalStatementReportRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: CapitalStatementReportOrderColumn = CapitalStatementReportOrderColumn.DATE_ASC,

    @SerialName("start_date")
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    val endDate: LocalDate? = null,
    @SerialName("project_id")
    val projectId: Long? = null,

    /** Date */
    val date: LocalDate? = null,
    @SerialName("second_date")
    val secondDate: LocalDate? = null,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType? = null,

    /** Person */
    val person: String? = null,
    @SerialName("person_filter_type")
    val personFilterType: FilterType? = null,

    /** Description */
    val description: String? = null,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType? = null,

    /** Amount */
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal? = null,
    @SerialName("second_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondAmount: Decimal? = null,
    @SerialName("amount_filter_type")
    val amountFilterType: FilterType? = null
)
