/*
 * Overwrites draftInput and draftOutput in viewTotals with the given Decimals; copying the current
 * value keeps every other total as it was.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

class ProductDraftTotalsUpdater(private val viewModel: ProductViewModel) {
    fun update(input: Decimal, output: Decimal) {
        viewModel.viewTotals.value = viewModel.viewTotals.value.copy(
            draftInput = input,
            draftOutput = output,
        )
    }
}
