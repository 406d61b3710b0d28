/*
 * Holds the query for an invoice trade report as one immutable, serializable value. It carries
 * paging, sort order, an overall date window, and project, product and invoice-type selectors,
 * followed by per-column filters. Each filterable column uses three fields: a primary value, a
 * second value and a FilterType, all keyed in snake_case on the wire. Callers build it with named
 * arguments or data-class copy, setting only the fields they need. When decoding, absent keys fall
 * back to their defaults, so a payload of just {} yields a request ordered by DATE_DESC with every
 * other field null.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default except orderColumn, so a request object always
 * carries a sort order, DATE_DESC unless set. With a Json instance left at encodeDefaults = false,
 * the library default, InvoiceTradeReportRequest(page = 1, amount = x, amountFilterType = f)
 * encodes only page, amount and amount_filter_type, and order is dropped while it equals
 * DATE_DESC. Date fields use the library's ISO-8601 LocalDate serializer as year-month-day text,
 * and all quantity, price and money fields go through DecimalSerializer. The constructor accepts
 * any mix of set and unset fields within a filter triple and checks none of them.
 */
@Serializable
data class InvoiceTradeReportRequest(
    @SerialName(value = "page") val page: Int? = null,
    @SerialName(value = "page_size") val pageSize: Int? = null,
    @SerialName(value = "order") val orderColumn: InvoiceTradeReportOrderColumn = InvoiceTradeReportOrderColumn.DATE_DESC,
    @SerialName(value = "start_date")
    @Serializable(with = LocalDateSerializer::class)
    val startDate: LocalDate? = null,
    @SerialName(value = "end_date")
    @Serializable(with = LocalDateSerializer::class)
    val endDate: LocalDate? = null,
    @SerialName(value = "project_id") val projectId: Long? = null,
    @SerialName(value = "product_id") val productId: Long? = null,
    @SerialName(value = "invoice_type") val invoiceType: InvoiceType? = null,
    @SerialName(value = "date")
    @Serializable(with = LocalDateSerializer::class)
    val date: LocalDate? = null,
    @SerialName(value = "second_date")
    @Serializable(with = LocalDateSerializer::class)
    val secondDate: LocalDate? = null,
    @SerialName(value = "date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName(value = "number") val number: Long? = null,
    @SerialName(value = "second_number") val secondNumber: Long? = null,
    @SerialName(value = "number_filter_type") val numberFilterType: FilterType? = null,
    @SerialName(value = "reference") val reference: String? = null,
    @SerialName(value = "reference_filter_type") val referenceFilterType: FilterType? = null,
    @SerialName(value = "person") val person: String? = null,
    @SerialName(value = "person_filter_type") val personFilterType: FilterType? = null,
    @SerialName(value = "quantity")
    @Serializable(with = DecimalSerializer::class)
    val quantity: Decimal? = null,
    @SerialName(value = "second_quantity")
    @Serializable(with = DecimalSerializer::class)
    val secondQuantity: Decimal? = null,
    @SerialName(value = "quantity_filter_type") val quantityFilterType: FilterType? = null,
    @SerialName(value = "unit") val unit: String? = null,
    @SerialName(value = "unit_filter_type") val unitFilterType: FilterType? = null,
    @SerialName(value = "unit_price")
    @Serializable(with = DecimalSerializer::class)
    val unitPrice: Decimal? = null,
    @SerialName(value = "second_unit_price")
    @Serializable(with = DecimalSerializer::class)
    val secondUnitPrice: Decimal? = null,
    @SerialName(value = "unit_price_filter_type") val unitPriceFilterType: FilterType? = null,
    @SerialName(value = "amount")
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal? = null,
    @SerialName(value = "second_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondAmount: Decimal? = null,
    @SerialName(value = "amount_filter_type") val amountFilterType: FilterType? = null,
    @SerialName(value = "discount")
    @Serializable(with = DecimalSerializer::class)
    val discount: Decimal? = null,
    @SerialName(value = "second_discount")
    @Serializable(with = DecimalSerializer::class)
    val secondDiscount: Decimal? = null,
    @SerialName(value = "discount_filter_type") val discountFilterType: FilterType? = null,
    @SerialName(value = "tax")
    @Serializable(with = DecimalSerializer::class)
    val tax: Decimal? = null,
    @SerialName(value = "second_tax")
    @Serializable(with = DecimalSerializer::class)
    val secondTax: Decimal? = null,
    @SerialName(value = "tax_filter_type") val taxFilterType: FilterType? = null,
    @SerialName(value = "total_amount")
    @Serializable(with = DecimalSerializer::class)
    val totalAmount: Decimal? = null,
    @SerialName(value = "second_total_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondTotalAmount: Decimal? = null,
    @SerialName(value = "total_amount_filter_type") val totalAmountFilterType: FilterType? = null,
    @SerialName(value = "checkout")
    @Serializable(with = DecimalSerializer::class)
    val checkout: Decimal? = null,
    @SerialName(value = "second_checkout")
    @Serializable(with = DecimalSerializer::class)
    val secondCheckout: Decimal? = null,
    @SerialName(value = "checkout_filter_type") val checkoutFilterType: FilterType? = null,
    @SerialName(value = "remaining")
    @Serializable(with = DecimalSerializer::class)
    val remaining: Decimal? = null,
    @SerialName(value = "second_remaining")
    @Serializable(with = DecimalSerializer::class)
    val secondRemaining: Decimal? = null,
    @SerialName(value = "remaining_filter_type") val remainingFilterType: FilterType? = null,
)
