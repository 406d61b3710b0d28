/*
 * Callback that takes a computed Decimal, formats it with the currency helper and writes the
 * resulting text into the row's price field.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.text.TextRange
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState
import com.garvatia.aino.kmp.utils.CurrencyHelper
import io.github.kormium.decimal.Decimal

private class ApplyPriceResult(
    private val currencyHelper: CurrencyHelper,
    private val row: ProductPriceRowState,
) : (Decimal) -> Unit {
    override fun invoke(result: Decimal) {
        val text = currencyHelper.getMoneyText(result, false)
        // The selection collapses at text.length, which puts the cursor after the last character;
        // for example, a five-character text gets TextRange(5).
        row.price.value = row.price.value.copy(
            text = text,
            selection = TextRange(text.length),
        )
    }
}
