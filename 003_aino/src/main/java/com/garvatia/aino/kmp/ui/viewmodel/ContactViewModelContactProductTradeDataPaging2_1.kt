/*
 * Callback that stores the product-trade purchase and sale sums into the view model's viewTotals.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

internal class ContactViewModelContactProductTradeDataPaging2_1(
    private val viewModel: ContactViewModel,
) : (Decimal, Decimal) -> Unit {
    override fun invoke(purchase: Decimal, sale: Decimal) {
        // Copying the current totals keeps the debtor and creditor figures that the other
        // callbacks set.
        viewModel.viewTotals.value =
            viewModel.viewTotals.value
                .copy(productTradePurchase = purchase, productTradeSale = sale)
    }
}
