/*
 * Checks the text helpers for amounts. getResult evaluates calculator input written in Latin,
 * Persian or Arabic-Indic digits. toDecimalOrNull, textToDecimal and textToLongOrNull read amount
 * text. formatDecimal, toMoneyScale and decimalDiv format and round.
 */
package com.garvatia.aino.utils

import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class MoneyTextTest {
    @Test
    fun calculatorInputInAnyDigitsGivesItsValueOrMinusOne() {
        // 12 + 3 × 2 gives 18, so × binds tighter than +.
        assertEquals(Decimal.of(18), getResult("۱۲+۳×۲"))
        // A trailing operator is ignored, leaving 12.
        assertEquals(Decimal.of(12), getResult("12+"))
        assertEquals(Decimal.parse("0.5"), getResult("١÷٢"))
        assertEquals(Decimal.ZERO, getResult(" "))
        // Division by zero gives −1 instead of throwing.
        assertEquals(Decimal.of(-1), getResult("5÷0"))
    }

    @Test
    fun amountTextParsesWithLocalDigitsAndSeparators() {
        // A left-to-right mark, a Unicode minus and local grouping and decimal separators are all
        // accepted.
        assertEquals(Decimal.parse("-1234.5"), "\u200E−۱٬۲۳۴٫۵۰".toDecimalOrNull())
        assertEquals(Decimal.of(1500), "1,500".toDecimalOrNull())
        assertNull("12a".toDecimalOrNull())
        assertEquals(Decimal.ZERO, "".textToDecimal())
    }

    @Test
    fun wholeNumberTextKeepsItsSignAndDropsItsFraction() {
        // The fraction is truncated toward zero: 12.7 gives 12 and −12.7 gives −12.
        assertEquals(listOf(-5L, 12L, -12L), listOf("-5", "12.7", "\u200E−۱۲٫۷").map { it.textToLongOrNull() })
    }

    @Test
    fun amountsFormatAndRound() {
        // A left-to-right mark is prefixed, thousands are grouped and trailing zeros are dropped.
        assertEquals("\u200E-1,234,567.5", Decimal.parse("-1234567.500").formatDecimal())
        assertEquals("1234567", Decimal.parse("1234567.000").formatDecimal(useThousandsSeparator = false))
        // Rounds to six places with ties to the even digit: 1.5 millionths gives 2, and 0.5
        // millionths gives 0.
        assertEquals(Decimal.parse("0.000002"), Decimal.parse("0.0000015").toMoneyScale())
        assertEquals(Decimal.parse("0.000000"), Decimal.parse("0.0000005").toMoneyScale())
        // Non-terminating quotients stop at 12 places.
        assertEquals(Decimal.parse("0.333333333333"), Decimal.ONE.decimalDiv(Decimal.of(3)))
    }
}
