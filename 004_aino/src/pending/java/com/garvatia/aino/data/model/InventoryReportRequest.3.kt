package com.garvatia.aino.data.model

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with a null default are left out when encoding under the default Json settings and may be
 * absent when decoding. Nullable fields without a default are always written, as null when unset,
 * and must be present in any input decoded into this class. Only the average price and amount
 * fields carry explicit serial names. Every other field is serialized under its property name
 * unless the Json configuration renames it. Each filter type applies to the value fields sharing
 * its prefix.
 */
@Serializable
data class InventoryReportRequest(
    val page: Int? = null,
    val pageSize: Int? = null,
    val orderColumn: InventoryReportOrderColumn,
    val startDate: LocalDate?,
    val endDate: LocalDate?,
    val projectId: Long? = null,
    val displayType: InventoryReportDisplayType,
    val code: Long? = null,
    val secondCode: Long? = null,
    val codeFilterType: FilterType?,
    val barcode: String? = null,
    val barcodeFilterType: FilterType?,
    val productCode: String? = null,
    val productCodeFilterType: FilterType?,
    val category: String? = null,
    val categoryFilterType: FilterType?,
    val name: String? = null,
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
    val unit: String? = null,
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
    val lastSupplier: String? = null,
    val lastSupplierFilterType: FilterType?,
    @SerialName("average_price") val averagePrice: Decimal?,
    val secondAveragePrice: Decimal?,
    @SerialName("average_price_filter_type") val averagePriceFilterType: FilterType?,
    @SerialName("amount") val amount: Decimal?,
    @SerialName("second_amount") val secondAmount: Decimal?,
    @SerialName("amount_filter_type") val amountFilterType: FilterType?,
)
