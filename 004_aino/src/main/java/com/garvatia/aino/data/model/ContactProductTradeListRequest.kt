/*
 * Builds the request for a paged, sorted and filtered list of product trades for one contact,
 * meant to be sent through kotlinx.serialization under snake_case keys. Each filterable column is
 * described by its own group of fields: a first value, a second value for date, accounting code
 * and the four amount columns, and a FilterType for that column. Category and product carry only
 * one value. Paging, project and every filter are optional, so the smallest request names just the
 * contact.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactId is the only property without a default, so every caller must pass it explicitly, even
 * when passing null. All other properties fall back to null, except orderColumn, which defaults to
 * PRODUCT_ASC and is written under the key "order". Each Decimal property names DecimalSerializer,
 * so that serializer decides how amounts and totals appear in the payload.
 */
@Serializable
data class ContactProductTradeListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("order") val orderColumn: ContactProductTradeOrderColumn = ContactProductTradeOrderColumn.PRODUCT_ASC,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("accounting_code") val accountingCode: Long? = null,
    @SerialName("second_accounting_code") val secondAccountingCode: Long? = null,
    @SerialName("accounting_code_filter_type") val accountingCodeFilterType: FilterType? = null,
    @SerialName("category") val category: String? = null,
    @SerialName("category_filter_type") val categoryFilterType: FilterType? = null,
    @SerialName("product") val product: String? = null,
    @SerialName("product_filter_type") val productFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("purchase_amount") val purchaseAmount: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_purchase_amount") val secondPurchaseAmount: Decimal? = null,
    @SerialName("purchase_amount_filter_type") val purchaseAmountFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("sale_amount") val saleAmount: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_sale_amount") val secondSaleAmount: Decimal? = null,
    @SerialName("sale_amount_filter_type") val saleAmountFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("purchase_total") val purchaseTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_purchase_total") val secondPurchaseTotal: Decimal? = null,
    @SerialName("purchase_total_filter_type") val purchaseTotalFilterType: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("sale_total") val saleTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("second_sale_total") val secondSaleTotal: Decimal? = null,
    @SerialName("sale_total_filter_type") val saleTotalFilterType: FilterType? = null
)
