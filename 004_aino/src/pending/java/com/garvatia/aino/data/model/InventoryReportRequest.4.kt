package com.garvatia.aino.data.model

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * Declares the constructor properties that hold the inventory report's paging,
 * sorting, date, project and filter values, with the filter type for each value.
 */
@Serializable
data class InventoryReportRequest(
    val page: Int?,
    val pageSize: Int?,
    val orderColumn: InventoryReportOrderColumn,

    val startDate: LocalDate?,
    val endDate: LocalDate?,
    val projectId: Long?,
    val displayType: InventoryReportDisplayType,

    val code: Long?,
    val secondCode: Long?,
    val codeFilterType: FilterType?,

    val barcode: String?,
    val barcodeFilterType: FilterType?,

    val productCode: String?,
    val productCodeFilterType: FilterType?,

    val category: String?,
    val categoryFilterType: FilterType?,

    val name: String?,
    val nameFilterType: FilterType?,

    val salesPrice: Decimal?,
    val secondSalesPrice: Decimal?,
    val salesPriceFilterType: FilterType?,

    val averageSalesPrice: Decimal?,
    val secondAverageSalesPrice: Decimal?,
    val averageSalesPriceFilterType: FilterType?,

    val purchaseCost: Decimal?,
    val secondPurchaseCost: Decimal?,
    val purchaseCostFilterType: FilterType?,

    val averagePurchasePrice: Decimal?,
    val secondAveragePurchasePrice: Decimal?,
    val averagePurchasePriceFilterType: FilterType?,

    val openingAmount: Decimal?,
    val secondOpeningAmount: Decimal?,
    val openingAmountFilterType: FilterType?,

    val unit: String?,
    val unitFilterType: FilterType?,

    val openingQuantity: Decimal?,
    val secondOpeningQuantity: Decimal?,
    val openingQuantityFilterType: FilterType?,

    val increase: Decimal?,
    val secondIncrease: Decimal?,
    val increaseFilterType: FilterType?,

    val decrease: Decimal?,
    val secondDecrease: Decimal?,
    val decreaseFilterType: FilterType?,

    val quantity: Decimal?,
    val secondQuantity: Decimal?,
    val quantityFilterType: FilterType?,

    val subUnitQuantity: Decimal?,
    val secondSubUnitQuantity: Decimal?,
    val subUnitQuantityFilterType: FilterType?,


    val inTransit: Decimal?,
    val secondInTransit: Decimal?,
    val inTransitFilterType: FilterType?,

    val reorderPoint: Decimal?,
    val secondReorderPoint: Decimal?,
    val reorderPointFilterType: FilterType?,

    val minimumOrder: Decimal?,
    val secondMinimumOrder: Decimal?,
    val minimumOrderFilterType: FilterType?,

    val lastSupplier: String?,
    val lastSupplierFilterType: FilterType?,

    val averagePrice: Decimal?,
    val secondAveragePrice: Decimal?,
    val averagePriceFilterType: FilterType?,

    val amount: Decimal?,
    val secondAmount: Decimal?,
    val amountFilterType: FilterType?,
)
