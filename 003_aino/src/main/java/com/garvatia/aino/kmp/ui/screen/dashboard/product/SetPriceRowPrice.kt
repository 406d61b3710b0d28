/*
 * Callback that stores each edited price TextFieldValue in the row's state as received, text and
 * selection alike, without any formatting.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

internal class SetPriceRowPrice(
    private val row: ProductPriceRowState,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        row.price.value = value
    }
}
