/*
 * Sets the otherDebtor and otherCreditor totals in viewTotals from a copy of the current value,
 * leaving the remaining totals untouched.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

class ProductOtherTotalsUpdater(private val viewModel: ProductViewModel) {
    fun update(debtor: Decimal, creditor: Decimal) {
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            otherDebtor = debtor,
            otherCreditor = creditor,
        )
    }
}
