package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.text.input.KeyboardType
import com.garvatia.aino.utils.toDecimalOrNull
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

/**
 * Persian and Arabic-Indic digits become Latin digits and the Arabic decimal separator a dot; then
 * Number and Phone keep digits only, and Decimal keeps digits and its first dot.
 */
internal fun normalizeNumericInput(text: String, inputType: KeyboardType): String {
    val latin = text.map { c ->
        when (c) {
            in '۰'..'۹' -> '0' + (c - '۰')
            in '٠'..'٩' -> '0' + (c - '٠')
            '٫' -> '.'
            else -> c
        }
    }
    val out = StringBuilder()
    for (c in latin) {
        when {
            c.isDigit() -> out.append(c)
            c == '.' && inputType == KeyboardType.Decimal && '.' !in out -> out.append(c)
        }
    }
    return out.toString()
}

/**
 * Keeps [text] when it is empty, or when it matches [regex], has at most [maxDecimalPlaces]
 * fraction digits on a Decimal keyboard and, with [shouldLimitNumber], is not above [limitNumber];
 * otherwise the edit is refused and [oldText] stays.
 */
internal fun applyFilters(
    regex: Regex,
    limitNumber: Decimal,
    shouldLimitNumber: Boolean,
    oldText: String,
    text: String,
    keyboardType: KeyboardType,
    maxDecimalPlaces: Int,
): String {
    if (text.isEmpty()) return text
    if (!regex.matches(text)) return oldText
    if (keyboardType == KeyboardType.Decimal && text.substringAfter('.', "").length > maxDecimalPlaces) return oldText
    if (shouldLimitNumber) {
        val number = text.toDecimalOrNull() ?: return oldText
        if (number > limitNumber) return oldText
    }
    return text
}
