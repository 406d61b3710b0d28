/*
 * Defines the filter for each inventory report column as a Filter enum. Each entry gives a
 * composable title, an input kind from FilterFiledType, a text length limit and a numeric ceiling.
 * Every entry after OrderColumn reuses the title lambda of the InventoryReportColumn entry with
 * the same name, so changing a column label there also changes the filter label. The entries cover
 * the same columns in the same order as InventoryReportSort, but OrderColumn comes first here, so
 * ordinals differ by one: Code is 1 here and 0 there.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

/**
 * Entries that leave out a parameter get these defaults: an empty list, visible, type NONE, length
 * 100 and a ceiling of Decimal.ZERO. Default arguments are evaluated on each constructor call, so
 * each entry gets its own list instance.
 */
enum class InventoryReportFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
) : Filter {
    /**
     * Hidden entry with an empty title and type NONE. It has no InventoryReportColumn title and no
     * InventoryReportSort counterpart.
     */
    OrderColumn({ "" }, visibility = false),

    /**
     * The six-character limit matches the ceiling of 999999, the largest six-digit value, so the
     * length cap and the numeric cap agree.
     */
    Code(
        titleKey = InventoryReportColumn.Code.titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L),
    ),
    Barcode(
        titleKey = InventoryReportColumn.Barcode.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 1000,
    ),
    ProductCode(
        titleKey = InventoryReportColumn.ProductCode.titleKey,
        filterType = FilterFiledType.TEXT,
    ),
    Category(
        titleKey = InventoryReportColumn.Category.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 100,
    ),
    Name(
        titleKey = InventoryReportColumn.Name.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200,
    ),
    /**
     * Price and decimal-number entries set no maxNumberValue, so they keep the Decimal.ZERO
     * default.
     */
    SalesPrice(
        titleKey = InventoryReportColumn.SalesPrice.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    AverageSalesPrice(
        titleKey = InventoryReportColumn.AverageSalesPrice.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    PurchaseCost(
        titleKey = InventoryReportColumn.PurchaseCost.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    AveragePurchasePrice(
        titleKey = InventoryReportColumn.AveragePurchasePrice.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    OpeningAmount(
        titleKey = InventoryReportColumn.OpeningAmount.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    /**
     * Inside this enum body, a bare Unit resolves to this entry rather than kotlin.Unit, which
     * matters if members using Unit are added here.
     */
    Unit(
        titleKey = InventoryReportColumn.Unit.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 50,
    ),
    OpeningQuantity(
        titleKey = InventoryReportColumn.OpeningQuantity.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    Increase(
        titleKey = InventoryReportColumn.Increase.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    Decrease(
        titleKey = InventoryReportColumn.Decrease.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    Quantity(
        titleKey = InventoryReportColumn.Quantity.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    SubUnitQuantity(
        titleKey = InventoryReportColumn.SubUnitQuantity.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    InTransit(
        titleKey = InventoryReportColumn.InTransit.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    ReorderPoint(
        titleKey = InventoryReportColumn.ReorderPoint.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    MinimumOrder(
        titleKey = InventoryReportColumn.MinimumOrder.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER,
    ),
    LastSupplier(
        titleKey = InventoryReportColumn.LastSupplier.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200,
    ),
    AveragePrice(
        titleKey = InventoryReportColumn.AveragePrice.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    Amount(
        titleKey = InventoryReportColumn.Amount.titleKey,
        filterType = FilterFiledType.PRICE,
    )
}
