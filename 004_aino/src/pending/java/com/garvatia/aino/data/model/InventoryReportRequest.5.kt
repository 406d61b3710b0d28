package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.Serializable

/**
 * Request body for the inventory report, written only through kotlinx.serialization: every
 * property is private, so the constructor or copy() sets them and only the serializer reads them.
 * Under the library's default settings (encodeDefaults off), any property left at its default is
 * left out of the JSON. That covers every null filter, orderColumn at CODE_ASC and displayType at
 * ALL, so the receiving side has to apply the same defaults itself. Filterable columns come in
 * threes: a value, a "second" value and a FilterType. Nothing here checks that they agree, so a
 * filter type with no value, a second value with no first, a start date after the end date, or a
 * negative page all reach the server unchanged. Decimals go through DecimalSerializer and dates
 * through LocalDateSerializer as ISO-8601 strings, which keeps exact amounts and quantities out of
 * floating point.
 */
@Serializable
data class InventoryReportRequest(
    private val page: Int? = null,
    private val pageSize: Int? = null,
    private val orderColumn: InventoryReportOrderColumn = InventoryReportOrderColumn.CODE_ASC,
    @Serializable(LocalDateSerializer::class)
    private val startDate: LocalDate? = null,
    @Serializable(LocalDateSerializer::class)
    private val endDate: LocalDate? = null,
    private val projectId: Long? = null,
    private val displayType: InventoryReportDisplayType = InventoryReportDisplayType.ALL,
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
    @Serializable(DecimalSerializer::class)
    private val salesPrice: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondSalesPrice: Decimal? = null,
    private val salesPriceFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val averageSalesPrice: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondAverageSalesPrice: Decimal? = null,
    private val averageSalesPriceFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val purchaseCost: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondPurchaseCost: Decimal? = null,
    private val purchaseCostFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val averagePurchasePrice: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondAveragePurchasePrice: Decimal? = null,
    private val averagePurchasePriceFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val openingAmount: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondOpeningAmount: Decimal? = null,
    private val openingAmountFilterType: FilterType? = null,
    private val unit: String? = null,
    private val unitFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val openingQuantity: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondOpeningQuantity: Decimal? = null,
    private val openingQuantityFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val increase: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondIncrease: Decimal? = null,
    private val increaseFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val decrease: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondDecrease: Decimal? = null,
    private val decreaseFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val quantity: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondQuantity: Decimal? = null,
    private val quantityFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val subUnitQuantity: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondSubUnitQuantity: Decimal? = null,
    private val subUnitQuantityFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val inTransit: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondInTransit: Decimal? = null,
    private val inTransitFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val reorderPoint: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondReorderPoint: Decimal? = null,
    private val reorderPointFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val minimumOrder: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondMinimumOrder: Decimal? = null,
    private val minimumOrderFilterType: FilterType? = null,
    private val lastSupplier: String? = null,
    private val lastSupplierFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val averagePrice: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondAveragePrice: Decimal? = null,
    private val averagePriceFilterType: FilterType? = null,
    @Serializable(DecimalSerializer::class)
    private val amount: Decimal? = null,
    @Serializable(DecimalSerializer::class)
    private val secondAmount: Decimal? = null,
    private val amountFilterType: FilterType? = null,
) {
}
