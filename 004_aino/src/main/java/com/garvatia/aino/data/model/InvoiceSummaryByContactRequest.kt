/*
 * Describes one paged, sorted and filtered query for invoice totals grouped by contact, built as a
 * kotlinx.serialization request body with snake_case wire names. Alongside paging, the sort order,
 * the date range, the project and the invoice type, each filterable column has up to three fields:
 * a value, a second value and the FilterType sent with them. These cover code, category, name,
 * mobile, invoice count, first and last invoice dates, and the money columns total amount, paid,
 * remaining, discount and profit.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so the no-argument constructor is valid and callers set only the
 * criteria they need. orderColumn is the one non-nullable field and falls back to CODE_ASC when
 * not given. Each Decimal property names DecimalSerializer explicitly. Properties without
 * SerialName, such as code, category, name, mobile, paid, remaining, discount and profit, go out
 * under their Kotlin names, which already match the snake_case style of the others.
 */
@Serializable
data class InvoiceSummaryByContactRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: InvoiceSummaryByContactOrderColumn = InvoiceSummaryByContactOrderColumn.CODE_ASC,
    @SerialName("start_date")
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    val endDate: LocalDate? = null,
    @SerialName("project_id")
    val projectId: Long? = null,
    @SerialName("invoice_type")
    val invoiceType: InvoiceType? = null,
    val code: Long? = null,
    @SerialName("second_code")
    val secondCode: Long? = null,
    @SerialName("code_filter_type")
    val codeFilterType: FilterType? = null,
    val category: String? = null,
    @SerialName("category_filter_type")
    val categoryFilterType: FilterType? = null,
    val name: String? = null,
    @SerialName("name_filter_type")
    val nameFilterType: FilterType? = null,
    val mobile: String? = null,
    @SerialName("mobile_filter_type")
    val mobileFilterType: FilterType? = null,
    @SerialName("invoice_count")
    val invoiceCount: Int? = null,
    @SerialName("second_invoice_count")
    val secondInvoiceCount: Int? = null,
    @SerialName("invoice_count_filter_type")
    val invoiceCountFilterType: FilterType? = null,
    @SerialName("first_invoice")
    val firstInvoice: LocalDate? = null,
    @SerialName("second_first_invoice")
    val secondFirstInvoice: LocalDate? = null,
    @SerialName("first_invoice_filter_type")
    val firstInvoiceFilterType: FilterType? = null,
    @SerialName("last_invoice")
    val lastInvoice: LocalDate? = null,
    @SerialName("second_last_invoice")
    val secondLastInvoice: LocalDate? = null,
    @SerialName("last_invoice_filter_type")
    val lastInvoiceFilterType: FilterType? = null,
    @SerialName("total_amount")
    @Serializable(with = DecimalSerializer::class)
    val totalAmount: Decimal? = null,
    @SerialName("second_total_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondTotalAmount: Decimal? = null,
    @SerialName("total_amount_filter_type")
    val totalAmountFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val paid: Decimal? = null,
    @SerialName("second_paid")
    @Serializable(with = DecimalSerializer::class)
    val secondPaid: Decimal? = null,
    @SerialName("paid_filter_type")
    val paidFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val remaining: Decimal? = null,
    @SerialName("second_remaining")
    @Serializable(with = DecimalSerializer::class)
    val secondRemaining: Decimal? = null,
    @SerialName("remaining_filter_type")
    val remainingFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val discount: Decimal? = null,
    @SerialName("second_discount")
    @Serializable(with = DecimalSerializer::class)
    val secondDiscount: Decimal? = null,
    @SerialName("discount_filter_type")
    val discountFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val profit: Decimal? = null,
    @SerialName("second_profit")
    @Serializable(with = DecimalSerializer::class)
    val secondProfit: Decimal? = null,
    @SerialName("profit_filter_type")
    val profitFilterType: FilterType? = null
)
