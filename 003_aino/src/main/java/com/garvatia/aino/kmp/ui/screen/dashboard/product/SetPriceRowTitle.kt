/*
 * Callback that stores each edited title TextFieldValue in the row's state as received, with no
 * trimming or validation.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

internal class SetPriceRowTitle(
    private val row: ProductPriceRowState,
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        row.title.value = value
    }
}
