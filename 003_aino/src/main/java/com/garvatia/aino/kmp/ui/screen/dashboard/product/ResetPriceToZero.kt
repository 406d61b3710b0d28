/*
 * Callback that resets a row's price field to "0" and keeps the rest of the received value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

private class ResetPriceToZero(
    private val row: ProductPriceRowState,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        // TextRange(1) places the cursor just after the single zero character.
        row.price.value = value.copy(
            text = "0",
            selection = TextRange(1),
        )
    }
}
