/*
 * Used as a callback that takes input and output totals and replaces only those two fields of
 * viewTotals, keeping every other field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

internal class ProductTotalsUpdater(
    private val viewModel: ProductViewModel
) : (Decimal, Decimal) -> Unit {
    override fun invoke(
        input: Decimal,
        output: Decimal
    ) {
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            transactionInput = input,
            transactionOutput = output
        )
    }
}
