package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.text.input.KeyboardType
import io.github.kormium.decimal.Decimal
import kotlin.text.Regex

private data class TextInputFilter(
    val regex: Regex,
    val limitNumber: Decimal,
    val shouldLimitNumber: Boolean,
    val inputType: KeyboardType,
    val maxDecimalPlaces: Int,
) {
    /**
     * Only Number, Decimal and Phone keyboards are normalized. Any other input type passes through
     * unchanged.
     */
    fun normalize(text: String): String {
        return when (inputType) {
            KeyboardType.Number,
            KeyboardType.Decimal,
            KeyboardType.Phone,
                -> normalizeNumericInput(text, inputType)

            else -> text
        }
    }

    /**
     * Passes both the previous and the new text, together with this filter's settings, to
     * applyFilters.
     */
    fun filter(oldText: String, text: String): String {
        return applyFilters(
            regex = regex,
            limitNumber = limitNumber,
            shouldLimitNumber = shouldLimitNumber,
            oldText = oldText,
            text = text,
            keyboardType = inputType,
            maxDecimalPlaces = maxDecimalPlaces,
        )
    }
}
