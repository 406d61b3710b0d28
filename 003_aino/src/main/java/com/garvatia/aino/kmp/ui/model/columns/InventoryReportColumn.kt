/*
 * Describes the inventory report table columns and which of them print. Each entry fixes a
 * composable title, a width and a printId. The top-level function uses LastSupplier's printId to
 * build the set of print ids left out for users without supplier access, so the two must stay in
 * step.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/** Print column ids to exclude: the last supplier column when the user cannot view suppliers. */
fun inventoryReportExcludedPrintColumnIds(canViewSupplier: Boolean): Set<Int> =
    if (canViewSupplier) {
        // With supplier access nothing is excluded, so every entry that has a printId can print.
        emptySet()
    } else {
        // LastSupplier declares printId 19, so this yields setOf(19); requireNotNull would throw
        // IllegalArgumentException only if that entry had no printId.
        setOf(requireNotNull(InventoryReportColumn.LastSupplier.printId))
    }

/**
 * Unlike the balance columns, print defaults to true here and printId defaults to null, so an
 * entry is printable unless it opts out.
 */
enum class InventoryReportColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
    override val printId: Int?=null,
) : TableColumn {

    /**
     * RowNumber is the only entry with print false and no printId, and its title is the literal
     * "#" rather than a translated string.
     */
    RowNumber(
        { "#" },
        width = 55,
        increaseWidth = false,
        print = false,
        printId = null
    ),
    /**
     * Print ids are written out explicitly and run 0 to 21 in declaration order, one behind each
     * entry's ordinal, so reordering entries does not change them.
     */
    Code(
        { stringResource(TextKey.code) },
        width = 85,
        increaseWidth = false,
        printId = 0,
    ),
    Barcode(
        { stringResource(TextKey.barcode) },
        width = 120,
        increaseWidth = false,
        printId = 1
    ),
    ProductCode(
        { stringResource(TextKey.product_code) },
        width = 110,
        increaseWidth = false,
        printId = 2
    ),
    Category(
        { stringResource(TextKey.group) },
        width = 180,
        increaseWidth = false,
        printId = 3
    ),
    /**
     * Name is the only entry with increaseWidth true.
     */
    Name(
        { stringResource(TextKey.name) },
        width = 220,
        increaseWidth = true,
        printId = 4
    ),
    SalesPrice(
        { stringResource(TextKey.sales_price) },
        width = 135,
        increaseWidth = false,
        printId = 5
    ),
    AverageSalesPrice(
        { stringResource(TextKey.average_sales_price) },
        width = 155,
        increaseWidth = false,
        printId = 6
    ),
    PurchaseCost(
        { stringResource(TextKey.purchase_price) },
        width = 135,
        increaseWidth = false,
        printId = 7
    ),
    AveragePurchasePrice(
        { stringResource(TextKey.average_purchase_price) },
        width = 165,
        increaseWidth = false,
        printId = 8
    ),
    OpeningAmount(
        { stringResource(TextKey.opening_amount) },
        width = 145,
        increaseWidth = false,
        printId = 9
    ),
    Unit(
        { stringResource(TextKey.unit) },
        width = 105,
        increaseWidth = false,
        printId = 10
    ),
    OpeningQuantity(
        { stringResource(TextKey.opening_stock) },
        width = 130,
        increaseWidth = false,
        printId = 11
    ),
    Increase(
        { stringResource(TextKey.increase) },
        width = 110,
        increaseWidth = false,
        printId = 12
    ),
    Decrease(
        { stringResource(TextKey.decrease) },
        width = 110,
        increaseWidth = false,
        printId = 13
    ),
    Quantity(
        { stringResource(TextKey.quantity) },
        width = 110,
        increaseWidth = false,
        printId = 14
    ),

    SubUnitQuantity(
        { stringResource(TextKey.sub_unit_quantity) },
        width = 145,
        increaseWidth = false,
        printId = 15
    ),

    InTransit(
        { stringResource(TextKey.inventory_in_transit) },
        width = 145,
        increaseWidth = false,
        printId = 16
    ),
    ReorderPoint(
        { stringResource(TextKey.reorder_point) },
        width = 125,
        increaseWidth = false,
        printId = 17
    ),
    MinimumOrder(
        { stringResource(TextKey.minimum_order) },
        width = 125,
        increaseWidth = false,
        printId = 18
    ),
    /**
     * This printId is the one inventoryReportExcludedPrintColumnIds hides; changing it moves the
     * exclusion to whichever column holds the new id.
     */
    LastSupplier(
        { stringResource(TextKey.last_supplier) },
        width = 170,
        increaseWidth = false,
        printId = 19
    ),
    AveragePrice(
        { stringResource(TextKey.average_price) },
        width = 135,
        increaseWidth = false,
        printId = 20
    ),
    /**
     * Amount ends the print ids at 21, which gives 22 printable columns.
     */
    Amount(
        { stringResource(TextKey.amount) },
        width = 145,
        increaseWidth = false,
        printId = 21
    );


    /**
     * Returns TableColumn's default getter unchanged, so every entry shares the same value.
     */
    override val showTitleInVertical: Boolean
        get() = super.showTitleInVertical

}
