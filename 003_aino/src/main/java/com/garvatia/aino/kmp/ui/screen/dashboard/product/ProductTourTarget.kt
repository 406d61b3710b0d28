package com.garvatia.aino.kmp.ui.screen.dashboard.product

/**
 * The form fields / items the guided tour can highlight.
 *
 * [singleColumnIndex] is the grid index used for a 1-column layout; [twoColumnIndex] covers the
 * 2-column layout (defaults to [singleColumnIndex] when they're identical).
 */
enum class ProductTourTarget(
    val section: ProductTourSection,
    val singleColumnIndex: Int? = null,
    val twoColumnIndex: Int? = singleColumnIndex,
) {
    AccountingCode(ProductTourSection.Main, singleColumnIndex = 0),
    Name(ProductTourSection.Main, singleColumnIndex = 1),
    Group(ProductTourSection.Main, singleColumnIndex = 2),
    Code(ProductTourSection.Main, singleColumnIndex = 3),
    Barcode(ProductTourSection.Main, singleColumnIndex = 4),
    /**
     * Images and Save have no grid index, so gridIndex returns null in both layouts.
     */
    Images(ProductTourSection.Main),
    MultiplePrices(ProductTourSection.Sales, singleColumnIndex = 0),
    /**
     * Only entry whose indexes differ: gridIndex(1) gives 2 and gridIndex(2) gives 3.
     */
    SalesDescription(ProductTourSection.Sales, singleColumnIndex = 2, twoColumnIndex = 3),
    DualUnit(ProductTourSection.General, singleColumnIndex = 1),
    ReorderPoint(ProductTourSection.Inventory, singleColumnIndex = 1),
    Tax(ProductTourSection.Tax, singleColumnIndex = 1),
    Save(ProductTourSection.AppBar),
    ;

    /**
     * For example, Name gives "product.Name".
     */
    val key: String get() = "product.$name"

    /**
     * Any column count other than 2 uses singleColumnIndex.
     */
    fun gridIndex(columnCount: Int): Int? =
        if (columnCount == 2) twoColumnIndex else singleColumnIndex
}
