/*
 * Replaces the customer/vendor purchase and sale amounts and totals in the view model's viewTotals
 * with the four given Decimals.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

class ProductCustomerVendorTotalsUpdater(private val viewModel: ProductViewModel) {
    fun update(
        purchaseAmount: Decimal,
        saleAmount: Decimal,
        purchaseTotal: Decimal,
        saleTotal: Decimal,
    ) {
        // Copies the current totals so that the draft and other figures set by the sibling
        // updaters are kept; only these four fields change.
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            customerVendorPurchaseAmount = purchaseAmount,
            customerVendorSaleAmount = saleAmount,
            customerVendorPurchaseTotal = purchaseTotal,
            customerVendorSaleTotal = saleTotal,
        )
    }
}
