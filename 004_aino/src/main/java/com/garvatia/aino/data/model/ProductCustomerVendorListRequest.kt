/*
 * Holds one request for a product's list of customers and vendors: paging, a sort order, a unit
 * type and optional filters. kotlinx.serialization turns it into a JSON body whose keys come from
 * the SerialName values. Each filter is a group of three fields: a value, a second value and a
 * FilterType. The class does not check that the three fields of a group agree, so callers must
 * keep them consistent. Dates are written as ISO 8601 strings, and Decimal amounts go through
 * DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * productId has no default, so every caller must name it, even when the value is null. Every other
 * field has a default: null, NAME_ASC or MAIN. Whether fields left at their defaults appear in the
 * JSON depends on the encodeDefaults setting of the Json instance that encodes this request.
 */
@Serializable
data class ProductCustomerVendorListRequest(
    @SerialName("page")
    val page : Int? = null,
    @SerialName("page_size")
    val pageSize : Int? = null,
    @SerialName("product_id")
    val productId : Long?,
    @SerialName("order")
    val orderColumn: ProductCustomerVendorOrderColumn = ProductCustomerVendorOrderColumn.NAME_ASC,

    @SerialName("project_id")
    val projectId: Long? = null,
    @SerialName("unit_type")
    val unitType : InvoiceUnitType = InvoiceUnitType.MAIN,
    @SerialName("date")
    @Serializable(with = LocalDateSerializer::class)
    val date : LocalDate? = null,
    @SerialName("second_date")
    @Serializable(with = LocalDateSerializer::class)
    val secondDate : LocalDate? = null,
    @SerialName("date_filter_type")
    val dateFilterType : FilterType? = null,

    @SerialName("accounting_code")
    val accountingCode : Long? = null,
    @SerialName("second_accounting_code")
    val secondAccountingCode : Long? = null,
    @SerialName("accounting_code_filter_type")
    val accountingCodeFilterType : FilterType? = null,
    @SerialName("name")
    val name : String? = null,
    @SerialName("name_filter_type")
    val nameFilterType : FilterType? = null,
    @SerialName("purchase_amount")
    @Serializable(with = DecimalSerializer::class)
    val purchaseAmount : Decimal? = null,
    @SerialName("second_purchase_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondPurchaseAmount : Decimal? = null,
    @SerialName("purchase_amount_filter_type")
    val purchaseAmountFilterType : FilterType? = null,
    @SerialName("sale_amount")
    @Serializable(with = DecimalSerializer::class)
    val saleAmount : Decimal? = null,
    @SerialName("second_sale_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondSaleAmount : Decimal? = null,
    @SerialName("sale_amount_filter_type")
    val saleAmountFilterType : FilterType? = null,
    @SerialName("purchase_total")
    @Serializable(with = DecimalSerializer::class)
    val purchaseTotal : Decimal? = null,
    @SerialName("second_purchase_total")
    @Serializable(with = DecimalSerializer::class)
    val secondPurchaseTotal : Decimal? = null,
    @SerialName("purchase_total_filter_type")
    val purchaseTotalFilterType : FilterType? = null,
    @SerialName("sale_total")
    @Serializable(with = DecimalSerializer::class)
    val saleTotal : Decimal? = null,
    @SerialName("second_sale_total")
    @Serializable(with = DecimalSerializer::class)
    val secondSaleTotal : Decimal? = null,
    @SerialName("sale_total_filter_type")
    val saleTotalFilterType : FilterType? = null
)
