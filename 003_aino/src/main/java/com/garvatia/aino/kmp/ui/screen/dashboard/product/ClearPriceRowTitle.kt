/*
 * Callback that empties a row's title, writing back the received TextFieldValue with only its text
 * replaced by an empty string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

private class ClearPriceRowTitle(
    private val row: ProductPriceRowState,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        row.title.value = value.copy(text = "")
    }
}
