package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class InventoryReportRequest(
    val page: Int? = null,
    val pageSize: Int? = null,
    val orderColumn: InventoryReportOrderColumn,
    @Serializable(with = LocalDateSerializer::class)
    val fromDate: LocalDate? = null,
    @Serializable(with = LocalDateSerializer::class)
    val toDate: LocalDate? = null,
    val storageId: Long? = null,
    val displayType: InventoryReportDisplayType,
    val productId: Long? = null,
    val categoryId: Long? = null,
    val productCodeFilter: FilterType? = null,
    val productCode: String? = null,
    val productNameFilter: FilterType? = null,
    val productName: String? = null,
    val barcodeFilter: FilterType? = null,
    val barcode: String? = null,
    val unitFilter: FilterType? = null,
    val unit: String? = null,
    val openingQuantityFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val openingQuantityFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val openingQuantityTo: Decimal? = null,
    val openingAmountFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val openingAmountFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val openingAmountTo: Decimal? = null,
    val inputQuantityFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val inputQuantityFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val inputQuantityTo: Decimal? = null,
    val inputAmountFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val inputAmountFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val inputAmountTo: Decimal? = null,
    val outputQuantityFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val outputQuantityFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val outputQuantityTo: Decimal? = null,
    val storageNameFilter: FilterType? = null,
    val storageName: String? = null,
    val outputAmountFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val outputAmountFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val outputAmountTo: Decimal? = null,
    val remainingQuantityFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val remainingQuantityFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val remainingQuantityTo: Decimal? = null,
    val remainingAmountFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val remainingAmountFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val remainingAmountTo: Decimal? = null,
    val averagePriceFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val averagePriceFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val averagePriceTo: Decimal? = null,
    val purchasePriceFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val purchasePriceFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val purchasePriceTo: Decimal? = null,
    val salesPriceFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val salesPriceFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val salesPriceTo: Decimal? = null,
    val minStockFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val minStockFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val minStockTo: Decimal? = null,
    val maxStockFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val maxStockFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val maxStockTo: Decimal? = null,
    val descriptionFilter: FilterType? = null,
    val description: String? = null,
    val orderPointFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val orderPointFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val orderPointTo: Decimal? = null,
    val lastPurchasePriceFilter: FilterType? = null,
    @Serializable(with = DecimalSerializer::class)
    val lastPurchasePriceFrom: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val lastPurchasePriceTo: Decimal? = null,
    val statusFilter: FilterType? = null
)
