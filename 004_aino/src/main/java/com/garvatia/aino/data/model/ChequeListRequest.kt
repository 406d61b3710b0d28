/*
 * Describes the filter, sort and paging criteria for a cheque list query as one
 * kotlinx.serialization value, with snake_case keys set through SerialName. Each text, date or
 * amount criterion is paired with its own FilterType field, and date, amount and record date also
 * carry a second value. Decimal amounts go through DecimalSerializer rather than the default
 * encoder.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only page and pageSize have defaults. Direction and orderColumn are required and non-null. Every
 * other nullable field has no default, so each caller must pass it explicitly, even when it is
 * null.
 */
@Serializable
data class ChequeListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,

    val direction: CashFlowDirection,
    @SerialName("order") val orderColumn: ChequeOrderColumn,

    @SerialName("contact_id") val contactId: Long?,
    @SerialName("project_id") val projectId: Long?,

    val type: ChequeStatus?,
    val status: ChequeStatus?,
    val number: String?,
    @SerialName("number_filter_type") val numberFilterType: FilterType?,

    @SerialName("sayyad_number") val sayyadNumber: String?,
    @SerialName("sayyad_number_filter_type") val sayyadNumberFilterType: FilterType?,

    val date: LocalDate?,
    @SerialName("second_date") val secondDate: LocalDate?,
    @SerialName("date_filter_type") val dateFilterType: FilterType?,

    @SerialName("amount_price")
    @Serializable(DecimalSerializer::class)
    val amountPrice: Decimal?,

    @SerialName("second_amount_price")
    @Serializable(DecimalSerializer::class)
    val secondAmountPrice: Decimal?,

    @SerialName("amount_price_filter_type" ) val amountPriceFilterType: FilterType?,

    @SerialName("contact_name") val contactName: String?,
    @SerialName("contact_name_filter_type") val contactNameFilterType: FilterType?,

    val bank: String?,
    @SerialName("bank_filter_type") val bankFilterType: FilterType?,

    val branch: String?,
    @SerialName("branch_filter_type") val branchFilterType: FilterType?,

    @SerialName("record_date") val recordDate: LocalDateTime?,
    @SerialName("second_record_date") val secondRecordDate: LocalDateTime?,
    @SerialName("record_date_filter_type") val recordDateFilterType: FilterType?,

    val project: String?,
    @SerialName("project_filter_type") val projectFilterType: FilterType?
)
