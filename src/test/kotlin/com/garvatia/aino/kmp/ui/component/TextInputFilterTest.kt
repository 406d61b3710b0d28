/*
 * Checks normalizeNumericInput, which turns local digits into Latin ones and drops separators and
 * spaces. Also checks applyFilters, which takes the new text only if it passes the pattern, the
 * decimal places and the maximum, and otherwise keeps the old text.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.text.input.KeyboardType
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals

class TextInputFilterTest {
    @Test
    fun localDigitsBecomeLatinAndOnlyADecimalKeepsItsFirstPoint() {
        assertEquals("1250", normalizeNumericInput("۱,۲۵۰", KeyboardType.Number))
        assertEquals("12.53", normalizeNumericInput("١٢٫5.3", KeyboardType.Decimal))
        assertEquals("09121234567", normalizeNumericInput("0912 123 4567", KeyboardType.Phone))
    }

    @Test
    fun anEditOutsideThePatternThePlacesOrTheLimitKeepsTheOldText() {
        val digits = Regex("[0-9.]*")
        fun filter(text: String, limit: Boolean = true) =
            applyFilters(digits, Decimal.of(1000L), limit, "12", text, KeyboardType.Decimal, 2)
        assertEquals("123.45", filter("123.45"))
        // Three decimal places where two are allowed, so the old 12 stays. 1000.01 passes only
        // when the limit is off.
        assertEquals("12", filter("123.456"))
        assertEquals("12", filter("12a"))
        assertEquals("12", filter("1000.01"))
        assertEquals("1000.01", filter("1000.01", limit = false))
        assertEquals("", filter(""))
    }
}
