/*
 * Checks the calculator keypad's text functions without rendering anything. press folds key tokens
 * into a TextFieldValue through withInsertedToken. toPositiveCalculatorResult then evaluates the
 * text at a given number of decimals, or returns null.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.toPositiveCalculatorResult
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.withBackspace
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.withInsertedToken
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The calculator screen's keypad: each key as the screen inserts it, then the result Done passes on. */
class CalculatorJobTest {
    /**
     * Starts from start (default "0") with the cursor at its end, then inserts each key in turn at
     * the current selection. The 16 and 4 are passed unchanged to every insertion.
     */
    private fun press(vararg keys: String, start: String = "0") =
        keys.fold(TextFieldValue(start, TextRange(start.length))) { value, key -> value.withInsertedToken(key, 16, 4) }

    /**
     * Typing a bracketed expression key by key must give the expected text, leave the cursor at
     * its end and evaluate correctly.
     */
    @Test
    fun keysTypedGiveTheExpressionAndItsResult() {
        val typed = press("1", "2", "×", "(", "3", "-", "1", ")", "÷", "3")
        assertEquals("12×(3-1)÷3", typed.text)
        assertEquals(typed.text.length, typed.selection.end)
        // 12×(3-1)÷3 is 12×2÷3 = 8, shown with the 4 decimals asked for.
        assertEquals("8.0000", typed.text.toPositiveCalculatorResult(4)?.toPlainString())
    }

    /**
     * Edge cases of the keypad: an operator replacing the previous one, a backspace next to a
     * bracket, rounding, a trailing operator and a negative result.
     */
    @Test
    fun keypadRulesReplaceOperatorsKeepBracketsRoundAndRefuseNegatives() {
        // Pressing × right after + replaces the + rather than appending a second operator.
        assertEquals("5×", press("5", "+", "×").text)
        val bracketed = TextFieldValue("2×(3)", TextRange(3))
        // The cursor sits right after the opening bracket (index 3), and a backspace there leaves
        // the text unchanged.
        assertEquals("2×(3)", bracketed.withBackspace(16, 4).text)
        // 2÷3 rounded to 2 decimals reads 0.67.
        assertEquals("0.67", "2÷3".toPositiveCalculatorResult(2)?.toPlainString())
        // The trailing operator is ignored, so 12+ evaluates to 12.
        assertEquals("12", "12+".toPositiveCalculatorResult(0)?.toPlainString())
        // 2-5 is -3, and a negative result gives null.
        assertNull("2-5".toPositiveCalculatorResult(2))
    }
}
