/*
 * Applies ThousandSeparatorOutputTransformation inside a TextFieldState edit, so the state's text
 * becomes the shown form of the typed text. Integer digits are grouped in threes with commas, the
 * fraction is left untouched, and a lone sign or point gets a leading zero.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.text.input.TextFieldState
import kotlin.test.Test
import kotlin.test.assertEquals

class AmountOutputTransformationTest {
    private fun shown(typed: String): String {
        val state = TextFieldState(typed)
        state.edit { with(ThousandSeparatorOutputTransformation) { transformOutput() } }
        return state.text.toString()
    }

    @Test
    fun integerDigitsAreGroupedByThreesAndTheFractionIsLeftAlone() {
        assertEquals("1,234,567.891", shown("1234567.891"))
        assertEquals("-123,456", shown("-123456"))
        assertEquals("999", shown("999"))
    }

    @Test
    fun aLoneSignOrPointGetsItsLeadingZero() {
        assertEquals("-0", shown("-"))
        assertEquals("0.5", shown(".5"))
        assertEquals("-0.25", shown("-.25"))
        assertEquals("", shown(""))
    }
}
