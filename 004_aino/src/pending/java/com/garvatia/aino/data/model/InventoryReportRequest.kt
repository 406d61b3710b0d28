package com.garvatia.aino.data.model

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * Request for the inventory report: paging, ordering, date range, project, display type
 * and, for each filterable column, a value, an optional second value and a filter type.
 */
@Serializable
data class InventoryReportRequest(

    // Paging, ordering, date range, project and display type
    private val page: Int? = null,
    private val pageSize: Int? = null,
    private val orderColumn: InventoryReportOrderColumn,
    private val startDate: LocalDate? = null,
    private val endDate: LocalDate? = null,
    private val projectId: Long? = null,
    private val displayType: InventoryReportDisplayType,

    // Column filters
    private val code: Long? = null,
    private val secondCode: Long? = null,
    private val codeFilterType: FilterType? = null,
    private val barcode: String? = null,
    private val barcodeFilterType: FilterType? = null,
    private val productCode: String? = null,
    private val productCodeFilterType: FilterType? = null,
    private val category: String? = null,
    private val categoryFilterType: FilterType? = null,
    private val name: String? = null,
    private val nameFilterType: FilterType? = null,
    private val salesPrice: Decimal? = null,
    private val secondSalesPrice: Decimal? = null,
    private val salesPriceFilterType: FilterType? = null,
    private val averageSalesPrice: Decimal? = null,
    private val secondAverageSalesPrice: Decimal? = null,
    private val averageSalesPriceFilterType: FilterType? = null,
    private val purchaseCost: Decimal? = null,
    private val secondPurchaseCost: Decimal? = null,
    private val purchaseCostFilterType: FilterType? = null,
    private val averagePurchasePrice: Decimal? = null,
    private val secondAveragePurchasePrice: Decimal? = null,
    private val averagePurchasePriceFilterType: FilterType? = null,
    private val openingAmount: Decimal? = null,
    private val secondOpeningAmount: Decimal? = null,
    private val openingAmountFilterType: FilterType? = null,
    private val unit: String? = null,
    private val unitFilterType: FilterType? = null,
    private val openingQuantity: Decimal? = null,
    private val secondOpeningQuantity: Decimal? = null,
    private val openingQuantityFilterType: FilterType? = null,
    private val increase: Decimal? = null,
    private val secondIncrease: Decimal? = null,
    private val increaseFilterType: FilterType? = null,
    private val decrease: Decimal? = null,
    private val secondDecrease: Decimal? = null,
    private val decreaseFilterType: FilterType? = null,
    private val quantity: Decimal? = null,
    private val secondQuantity: Decimal? = null,
    private val quantityFilterType: FilterType? = null,
    private val subUnitQuantity: Decimal? = null,
    private val secondSubUnitQuantity: Decimal? = null,
    private val subUnitQuantityFilterType: FilterType? = null,
    private val inTransit: Decimal? = null,
    private val secondInTransit: Decimal? = null,
    private val inTransitFilterType: FilterType? = null,
    private val reorderPoint: Decimal? = null,
    private val secondReorderPoint: Decimal? = null,
    private val reorderPointFilterType: FilterType? = null,
    private val minimumOrder: Decimal? = null,
    private val secondMinimumOrder: Decimal? = null,
    private val minimumOrderFilterType: FilterType? = null,
    private val lastSupplier: String? = null,
    private val lastSupplierFilterType: FilterType? = null,
    private val averagePrice: Decimal? = null,
    private val secondAveragePrice: Decimal? = null,
    private val averagePriceFilterType: FilterType? = null,
    private val amount: Decimal? = null,
    private val secondAmount: Decimal? = null,
    private val amountFilterType: FilterType? = null,
)
