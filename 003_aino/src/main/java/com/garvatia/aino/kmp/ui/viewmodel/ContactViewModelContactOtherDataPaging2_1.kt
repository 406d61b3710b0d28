/*
 * Callback that stores the debtor and creditor sums for other data into the view model's
 * viewTotals.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

internal class ContactViewModelContactOtherDataPaging2_1(
    private val viewModel: ContactViewModel,
) : (Decimal, Decimal) -> Unit {
    override fun invoke(debtor: Decimal, creditor: Decimal) {
        // Copying the current totals keeps the transaction and product-trade figures that the
        // sibling callbacks set.
        viewModel.viewTotals.value =
            viewModel.viewTotals.value
                .copy(otherDebtor = debtor, otherCreditor = creditor)
    }
}
