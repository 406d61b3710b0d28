/*
 * Describes the request for a paged list of cash flow entries as a kotlinx.serialization data
 * class, sending snake_case keys through @SerialName. Paging, ordering, type, list type and
 * direction come first, followed by filter groups. Most groups pair one or two values with a
 * FilterType that decides how the values are compared. The Decimal amounts go through
 * DecimalSerializer instead of a built-in number serializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * orderColumn is written under the key "order", not its property name. Every filter property, such
 * as number, date or project, has no default, so each must be given when the class is built in
 * Kotlin, even when its value is null. Only page, pageSize, listType, direction and cashFlowId can
 * be left out.
 */
@Serializable
data class CashFlowListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: CashFlowOrderColumn,
    val type: CashFlowType,
    @SerialName("list_type")
    val listType: CashFlowListType = CashFlowListType.ALL,
    val direction: CashFlowDirection = CashFlowDirection.RECEIVE,

    // Filters
    val number: Long?,
    @SerialName("second_number")
    val secondNumber: Long?,
    @SerialName("number_filter_type")
    val numberFilterType: FilterType?,

    @SerialName("document_number")
    val documentNumber: Long?,
    @SerialName("second_document_number")
    val secondDocumentNumber: Long?,
    @SerialName("document_number_filter_type")
    val documentNumberFilterType: FilterType?,

    val date: LocalDate?,
    @SerialName("second_date")
    val secondDate: LocalDate?,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType?,

    @SerialName("account_name")
    val accountName: String?,
    @SerialName("account_name_filter_type")
    val accountNameFilterType: FilterType?,

    @SerialName("detail_name")
    val detailName: String?,
    @SerialName("detail_name_filter_type")
    val detailNameFilterType: FilterType?,

    val description: String?,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType?,

    @Serializable(with = DecimalSerializer::class)
    @SerialName("amount_price")
    val amountPrice: Decimal?,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_amount_price")
    val secondAmountPrice: Decimal?,
    @SerialName("amount_price_filter_type")
    val amountPriceFilterType: FilterType?,

    val project: String?,
    @SerialName("project_filter_type")
    val projectFilterType: FilterType?,

    @SerialName("invoice_number")
    val invoiceNumber: Long?,
    @SerialName("second_invoice_number")
    val secondInvoiceNumber: Long?,
    @SerialName("invoice_number_filter_type")
    val invoiceNumberFilterType: FilterType?,

    @SerialName("cash_flow_id")
    val cashFlowId: Long? = null,
)
