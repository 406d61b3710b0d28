/*
 * Holds ten Decimal totals in input/output, purchase/sale and debtor/creditor pairs, each
 * defaulting to Decimal.ZERO, so ProductViewTotals() gives an all-zero summary and copy() can
 * change single fields.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

data class ProductViewTotals(
    val transactionInput: Decimal = Decimal.ZERO,
    val transactionOutput: Decimal = Decimal.ZERO,
    val customerVendorPurchaseAmount: Decimal = Decimal.ZERO,
    val customerVendorSaleAmount: Decimal = Decimal.ZERO,
    val customerVendorPurchaseTotal: Decimal = Decimal.ZERO,
    val customerVendorSaleTotal: Decimal = Decimal.ZERO,
    val draftInput: Decimal = Decimal.ZERO,
    val draftOutput: Decimal = Decimal.ZERO,
    val otherDebtor: Decimal = Decimal.ZERO,
    val otherCreditor: Decimal = Decimal.ZERO,
)
