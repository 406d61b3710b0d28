/*
 * Describes the query a client sends for a product trade report: paging, sort order, date range,
 * project, display type and optional per-column filters. Numeric columns (code, quantities,
 * amounts, average price) pair a value with a second value and a FilterType, while text columns
 * (category, name, product code, unit) pair one value with a FilterType. kotlinx.serialization
 * writes the snake_case keys given by SerialName in place of the Kotlin property names. Decimal
 * values are encoded through DecimalSerializer rather than a built-in serializer. The class has no
 * logic of its own and only carries data.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a request can be built with just the filters it needs. Whether
 * null or default-valued fields appear in the output is decided by the Json configuration that
 * encodes it, not by this class. orderColumn is sent under the key order and defaults to CODE_ASC,
 * and displayType defaults to ALL.
 */
@Serializable
data class ProductTradeReportRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: ProductTradeReportOrderColumn = ProductTradeReportOrderColumn.CODE_ASC,
    @SerialName("start_date")
    val startDate: LocalDate? = null,
    @SerialName("end_date")
    val endDate: LocalDate? = null,
    @SerialName("project_id")
    val projectId: Long? = null,
    @SerialName("display_type")
    val displayType: ProductTradeReportDisplayType = ProductTradeReportDisplayType.ALL,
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
    @SerialName("product_code")
    val productCode: String? = null,
    @SerialName("product_code_filter_type")
    val productCodeFilterType: FilterType? = null,
    val unit: String? = null,
    @SerialName("unit_filter_type")
    val unitFilterType: FilterType? = null,
    @SerialName("trade_quantity")
    @Serializable(with = DecimalSerializer::class)
    val tradeQuantity: Decimal? = null,
    @SerialName("second_trade_quantity")
    @Serializable(with = DecimalSerializer::class)
    val secondTradeQuantity: Decimal? = null,
    @SerialName("trade_quantity_filter_type")
    val tradeQuantityFilterType: FilterType? = null,
    @SerialName("trade_amount")
    @Serializable(with = DecimalSerializer::class)
    val tradeAmount: Decimal? = null,
    @SerialName("second_trade_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondTradeAmount: Decimal? = null,
    @SerialName("trade_amount_filter_type")
    val tradeAmountFilterType: FilterType? = null,
    @SerialName("return_quantity")
    @Serializable(with = DecimalSerializer::class)
    val returnQuantity: Decimal? = null,
    @SerialName("second_return_quantity")
    @Serializable(with = DecimalSerializer::class)
    val secondReturnQuantity: Decimal? = null,
    @SerialName("return_quantity_filter_type")
    val returnQuantityFilterType: FilterType? = null,
    @SerialName("return_amount")
    @Serializable(with = DecimalSerializer::class)
    val returnAmount: Decimal? = null,
    @SerialName("second_return_amount")
    @Serializable(with = DecimalSerializer::class)
    val secondReturnAmount: Decimal? = null,
    @SerialName("return_amount_filter_type")
    val returnAmountFilterType: FilterType? = null,
    @SerialName("average_price")
    @Serializable(with = DecimalSerializer::class)
    val averagePrice: Decimal? = null,
    @SerialName("second_average_price")
    @Serializable(with = DecimalSerializer::class)
    val secondAveragePrice: Decimal? = null,
    @SerialName("average_price_filter_type")
    val averagePriceFilterType: FilterType? = null,
)
