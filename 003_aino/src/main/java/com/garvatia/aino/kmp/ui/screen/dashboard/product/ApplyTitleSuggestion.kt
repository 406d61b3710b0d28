/*
 * Callback that replaces a row's title with a chosen suggestion string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.text.TextRange
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

internal class ApplyTitleSuggestion(
    private val row: ProductPriceRowState,
) : (String) -> Unit {
    override fun invoke(suggestion: String) {
        // A collapsed selection at suggestion.length leaves the cursor at the end of the inserted
        // text.
        row.title.value = row.title.value.copy(
            text = suggestion,
            selection = TextRange(suggestion.length),
        )
    }
}
