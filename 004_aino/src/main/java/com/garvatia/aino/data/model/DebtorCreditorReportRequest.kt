/*
 * Holds the query for a debtor/creditor report: paging, sort order, an ISO 8601 date range, a
 * project, a display type, and filters for each column. The text columns (name, category, phone
 * and mobile) each pair one value with a FilterType. Code, debtor, creditor and balance each pair
 * a first value and a second value with a FilterType. Four nullable booleans filter on whether the
 * party is a supplier, customer, shareholder or employee. Amounts are encoded with
 * DecimalSerializer, dates with the kotlinx-datetime ISO serializer, and multi-word properties are
 * written under snake_case names.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only orderColumn (CODE_ASC) and displayType (ALL) have non-null defaults, and every other field
 * defaults to null. On the wire, orderColumn is written as "order", while page, code, name,
 * category, phone, mobile, debtor, creditor and balance keep their Kotlin property names.
 */
@Serializable
data class DebtorCreditorReportRequest(
    val page: Int? = null,
    @SerialName(value = "page_size")
    val pageSize: Int? = null,
    @SerialName(value = "order")
    val orderColumn: DebtorCreditorReportOrderColumn = DebtorCreditorReportOrderColumn.CODE_ASC,
    @Serializable(LocalDateSerializer::class)
    @SerialName(value = "start_date")
    val startDate: LocalDate? = null,
    @Serializable(LocalDateSerializer::class)
    @SerialName(value = "end_date")
    val endDate: LocalDate? = null,
    @SerialName(value = "project_id")
    val projectId: Long? = null,
    @SerialName(value = "display_type")
    val displayType: DebtorCreditorReportDisplayType = DebtorCreditorReportDisplayType.ALL,

    val code: Long? = null,
    @SerialName(value = "second_code")
    val secondCode: Long? = null,
    @SerialName(value = "code_filter_type")
    val codeFilterType: FilterType? = null,

    val name: String? = null,
    @SerialName(value = "name_filter_type")
    val nameFilterType: FilterType? = null,

    val category: String? = null,
    @SerialName(value = "category_filter_type")
    val categoryFilterType: FilterType? = null,

    val phone: String? = null,
    @SerialName(value = "phone_filter_type")
    val phoneFilterType: FilterType? = null,

    val mobile: String? = null,
    @SerialName(value = "mobile_filter_type")
    val mobileFilterType: FilterType? = null,

    @SerialName(value = "is_supplier")
    val isSupplier: Boolean? = null,
    @SerialName(value = "is_customer")
    val isCustomer: Boolean? = null,
    @SerialName(value = "is_shareholder")
    val isShareholder: Boolean? = null,
    @SerialName(value = "is_employee")
    val isEmployee: Boolean? = null,

    @Serializable(DecimalSerializer::class)
    val debtor: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    @SerialName(value = "second_debtor")
    val secondDebtor: Decimal? = null,
    @SerialName(value = "debtor_filter_type")
    val debtorFilterType: FilterType? = null,

    @Serializable(DecimalSerializer::class)
    val creditor: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    @SerialName(value = "second_creditor")
    val secondCreditor: Decimal? = null,
    @SerialName(value = "creditor_filter_type")
    val creditorFilterType: FilterType? = null,

    @Serializable(DecimalSerializer::class)
    val balance: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    @SerialName(value = "second_balance")
    val secondBalance: Decimal? = null,
    @SerialName(value = "balance_filter_type")
    val balanceFilterType: FilterType? = null,
)
