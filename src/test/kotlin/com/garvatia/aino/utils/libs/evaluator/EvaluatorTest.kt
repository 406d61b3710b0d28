/*
 * Checks Evaluator.evaluateDecimal on operator precedence and associativity, functions, constants,
 * comparisons and the ternary operator. It also checks that the ternary evaluates only its chosen
 * branch, and that bad input throws IllegalArgumentException.
 */
package com.garvatia.aino.utils.libs.evaluator

import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class EvaluatorTest {
    private val evaluator = Evaluator()

    private fun eval(expression: String) = evaluator.evaluateDecimal(expression)

    @Test
    fun precedenceAndAssociativity() {
        assertEquals(Decimal.of(14), eval("2 + 3 * 4"))
        // Unary minus binds looser than ^, so this is −(2^2).
        assertEquals(Decimal.of(-4), eval("-2^2"))
        // ^ groups to the right: 2^(3^2) = 2^9 = 512.
        assertEquals(Decimal.of(512), eval("2^3^2"))
        assertEquals(Decimal.of(1), eval("10 % 3"))
        assertEquals(Decimal.parse("0.333333333333"), eval("1 / 3"))
    }

    @Test
    fun functionsConstantsBooleansAndTernary() {
        // max gives 2.5, which is at least 2, and !false holds, so round(2.5) is taken. It gives
        // 2, not 3.
        assertEquals(Decimal.of(2), eval("max(1, 2.5) >= 2 && !false ? round(2.5) : 7"))
        // avg is 2, so the comparison fails and the else branch gives 7.
        assertEquals(Decimal.of(7), eval("avg(1, 2, 3) == 3 ? 1 : 7"))
        assertEquals(Decimal.of(3), eval("floor(pi)"))
    }

    @Test
    fun ternaryComputesOnlyTheSelectedBranch() {
        // The branch holding 1 / 0 is never evaluated, so no error is raised.
        assertEquals(Decimal.ZERO, eval("0 != 0 ? 1 / 0 : 0"))
        assertEquals(Decimal.of(6), eval("max(0 == 0 ? 5 : 1 / 0, 6)"))
    }

    @Test
    fun malformedExpressionsAreRejected() {
        // Here division by zero throws, unlike getResult, which turns it into −1.
        assertFailsWith<IllegalArgumentException> { eval("1 / 0") }
        assertFailsWith<IllegalArgumentException> { eval("(1 + 2") }
        assertFailsWith<IllegalArgumentException> { eval("x + 1") }
        assertFailsWith<IllegalArgumentException> { eval("1 < 2") }
        assertFailsWith<IllegalArgumentException> { eval("log(8)") }
    }
}
