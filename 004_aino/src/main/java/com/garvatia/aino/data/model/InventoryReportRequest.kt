@file:UseSerializers(DecimalSerializer::class)

package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

@Serializable
data class InventoryReportRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order") val orderColumn: InventoryReportOrderColumn = InventoryReportOrderColumn.CODE_ASC,

    @SerialName("start_date") val startDate: LocalDate? = null,
    @SerialName("end_date") val endDate: LocalDate? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("display_type") val displayType: InventoryReportDisplayType = InventoryReportDisplayType.ALL,

    @SerialName("code") val code: Long? = null,
    @SerialName("second_code") val secondCode: Long? = null,
    @SerialName("code_filter_type") val codeFilterType: FilterType? = null,

    @SerialName("barcode") val barcode: String? = null,
    @SerialName("barcode_filter_type") val barcodeFilterType: FilterType? = null,

    @SerialName("product_code") val productCode: String? = null,
    @SerialName("product_code_filter_type") val productCodeFilterType: FilterType? = null,

    @SerialName("category") val category: String? = null,
    @SerialName("category_filter_type") val categoryFilterType: FilterType? = null,

    @SerialName("name") val name: String? = null,
    @SerialName("name_filter_type") val nameFilterType: FilterType? = null,

    @SerialName("sales_price") val salesPrice: Decimal? = null,
    @SerialName("second_sales_price") val secondSalesPrice: Decimal? = null,
    @SerialName("sales_price_filter_type") val salesPriceFilterType: FilterType? = null,

    @SerialName("average_sales_price") val averageSalesPrice: Decimal? = null,
    @SerialName("second_average_sales_price") val secondAverageSalesPrice: Decimal? = null,
    @SerialName("average_sales_price_filter_type") val averageSalesPriceFilterType: FilterType? = null,

    @SerialName("purchase_cost") val purchaseCost: Decimal? = null,
    @SerialName("second_purchase_cost") val secondPurchaseCost: Decimal? = null,
    @SerialName("purchase_cost_filter_type") val purchaseCostFilterType: FilterType? = null,

    @SerialName("average_purchase_price") val averagePurchasePrice: Decimal? = null,
    @SerialName("second_average_purchase_price") val secondAveragePurchasePrice: Decimal? = null,
    @SerialName("average_purchase_price_filter_type") val averagePurchasePriceFilterType: FilterType? = null,

    @SerialName("opening_amount") val openingAmount: Decimal? = null,
    @SerialName("second_opening_amount") val secondOpeningAmount: Decimal? = null,
    @SerialName("opening_amount_filter_type") val openingAmountFilterType: FilterType? = null,

    @SerialName("unit") val unit: String? = null,
    @SerialName("unit_filter_type") val unitFilterType: FilterType? = null,

    @SerialName("opening_quantity") val openingQuantity: Decimal? = null,
    @SerialName("second_opening_quantity") val secondOpeningQuantity: Decimal? = null,
    @SerialName("opening_quantity_filter_type") val openingQuantityFilterType: FilterType? = null,

    @SerialName("increase") val increase: Decimal? = null,
    @SerialName("second_increase") val secondIncrease: Decimal? = null,
    @SerialName("increase_filter_type") val increaseFilterType: FilterType? = null,

    @SerialName("decrease") val decrease: Decimal? = null,
    @SerialName("second_decrease") val secondDecrease: Decimal? = null,
    @SerialName("decrease_filter_type") val decreaseFilterType: FilterType? = null,

    @SerialName("quantity") val quantity: Decimal? = null,
    @SerialName("second_quantity") val secondQuantity: Decimal? = null,
    @SerialName("quantity_filter_type") val quantityFilterType: FilterType? = null,

    @SerialName("sub_unit_quantity") val subUnitQuantity: Decimal? = null,
    @SerialName("second_sub_unit_quantity") val secondSubUnitQuantity: Decimal? = null,
    @SerialName("sub_unit_quantity_filter_type") val subUnitQuantityFilterType: FilterType? = null,

    @SerialName("in_transit") val inTransit: Decimal? = null,
    @SerialName("second_in_transit") val secondInTransit: Decimal? = null,
    @SerialName("in_transit_filter_type") val inTransitFilterType: FilterType? = null,

    @SerialName("reorder_point") val reorderPoint: Decimal? = null,
    @SerialName("second_reorder_point") val secondReorderPoint: Decimal? = null,
    @SerialName("reorder_point_filter_type") val reorderPointFilterType: FilterType? = null,

    @SerialName("minimum_order") val minimumOrder: Decimal? = null,
    @SerialName("second_minimum_order") val secondMinimumOrder: Decimal? = null,
    @SerialName("minimum_order_filter_type") val minimumOrderFilterType: FilterType? = null,

    @SerialName("last_supplier") val lastSupplier: String? = null,
    @SerialName("last_supplier_filter_type") val lastSupplierFilterType: FilterType? = null,

    @SerialName("average_price") val averagePrice: Decimal? = null,
    @SerialName("second_average_price") val secondAveragePrice: Decimal? = null,
    @SerialName("average_price_filter_type") val averagePriceFilterType: FilterType? = null,

    @SerialName("amount") val amount: Decimal? = null,
    @SerialName("second_amount") val secondAmount: Decimal? = null,
    @SerialName("amount_filter_type") val amountFilterType: FilterType? = null,
)
