/*
 * Lists the sortable inventory report columns as a TableSort enum. Each column's composable title
 * is paired with one OrderColumn for ascending sort and another for descending sort. Titles come
 * from the InventoryReportColumn entry with the same name, so sort labels follow the column
 * labels. The enum only holds these constant pairs, so a caller picks an entry and reads whichever
 * of sortASC or sortDESC fits the direction it wants.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Both sort fields use the general OrderColumn type, while every entry passes
 * InventoryReportOrderColumn values. This means the compiler will not catch an ASC value placed in
 * the DESC slot, and swapping them would silently reverse that column's order.
 */
enum class InventoryReportSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * The entries follow the column order of InventoryReportFilter without its hidden OrderColumn,
     * so Code has ordinal 0 here and 1 there. Matching the two enums by ordinal would therefore be
     * off by one, while matching by name lines them up.
     */
    Code(InventoryReportColumn.Code.titleKey, InventoryReportOrderColumn.CODE_ASC, InventoryReportOrderColumn.CODE_DESC),
    Barcode(InventoryReportColumn.Barcode.titleKey, InventoryReportOrderColumn.BARCODE_ASC, InventoryReportOrderColumn.BARCODE_DESC),
    ProductCode(InventoryReportColumn.ProductCode.titleKey, InventoryReportOrderColumn.PRODUCT_CODE_ASC, InventoryReportOrderColumn.PRODUCT_CODE_DESC),
    Category(InventoryReportColumn.Category.titleKey, InventoryReportOrderColumn.CATEGORY_ASC, InventoryReportOrderColumn.CATEGORY_DESC),
    Name(InventoryReportColumn.Name.titleKey, InventoryReportOrderColumn.NAME_ASC, InventoryReportOrderColumn.NAME_DESC),
    SalesPrice(InventoryReportColumn.SalesPrice.titleKey, InventoryReportOrderColumn.SALES_PRICE_ASC, InventoryReportOrderColumn.SALES_PRICE_DESC),
    AverageSalesPrice(InventoryReportColumn.AverageSalesPrice.titleKey, InventoryReportOrderColumn.AVERAGE_SALES_PRICE_ASC, InventoryReportOrderColumn.AVERAGE_SALES_PRICE_DESC),
    PurchaseCost(InventoryReportColumn.PurchaseCost.titleKey, InventoryReportOrderColumn.PURCHASE_COST_ASC, InventoryReportOrderColumn.PURCHASE_COST_DESC),
    AveragePurchasePrice(InventoryReportColumn.AveragePurchasePrice.titleKey, InventoryReportOrderColumn.AVERAGE_PURCHASE_PRICE_ASC, InventoryReportOrderColumn.AVERAGE_PURCHASE_PRICE_DESC),
    OpeningAmount(InventoryReportColumn.OpeningAmount.titleKey, InventoryReportOrderColumn.OPENING_AMOUNT_ASC, InventoryReportOrderColumn.OPENING_AMOUNT_DESC),
    /**
     * Within this enum body, a bare Unit names this entry instead of kotlin.Unit.
     */
    Unit(InventoryReportColumn.Unit.titleKey, InventoryReportOrderColumn.UNIT_ASC, InventoryReportOrderColumn.UNIT_DESC),
    OpeningQuantity(InventoryReportColumn.OpeningQuantity.titleKey, InventoryReportOrderColumn.OPENING_QUANTITY_ASC, InventoryReportOrderColumn.OPENING_QUANTITY_DESC),
    Increase(InventoryReportColumn.Increase.titleKey, InventoryReportOrderColumn.INCREASE_ASC, InventoryReportOrderColumn.INCREASE_DESC),
    Decrease(InventoryReportColumn.Decrease.titleKey, InventoryReportOrderColumn.DECREASE_ASC, InventoryReportOrderColumn.DECREASE_DESC),
    Quantity(InventoryReportColumn.Quantity.titleKey, InventoryReportOrderColumn.QUANTITY_ASC, InventoryReportOrderColumn.QUANTITY_DESC),
    SubUnitQuantity(InventoryReportColumn.SubUnitQuantity.titleKey, InventoryReportOrderColumn.SUB_UNIT_QUANTITY_ASC, InventoryReportOrderColumn.SUB_UNIT_QUANTITY_DESC),
    InTransit(InventoryReportColumn.InTransit.titleKey, InventoryReportOrderColumn.IN_TRANSIT_ASC, InventoryReportOrderColumn.IN_TRANSIT_DESC),
    ReorderPoint(InventoryReportColumn.ReorderPoint.titleKey, InventoryReportOrderColumn.REORDER_POINT_ASC, InventoryReportOrderColumn.REORDER_POINT_DESC),
    MinimumOrder(InventoryReportColumn.MinimumOrder.titleKey, InventoryReportOrderColumn.MINIMUM_ORDER_ASC, InventoryReportOrderColumn.MINIMUM_ORDER_DESC),
    LastSupplier(InventoryReportColumn.LastSupplier.titleKey, InventoryReportOrderColumn.LAST_SUPPLIER_ASC, InventoryReportOrderColumn.LAST_SUPPLIER_DESC),
    AveragePrice(InventoryReportColumn.AveragePrice.titleKey, InventoryReportOrderColumn.AVERAGE_PRICE_ASC, InventoryReportOrderColumn.AVERAGE_PRICE_DESC),
    /**
     * The semicolon ends the entry list and is only needed if members are declared after the
     * entries.
     */
    Amount(InventoryReportColumn.Amount.titleKey, InventoryReportOrderColumn.AMOUNT_ASC, InventoryReportOrderColumn.AMOUNT_DESC);
}
