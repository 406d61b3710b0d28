/*
 * Converts between user-entered number text and `Decimal` values, evaluates calculator
 * expressions, and formats `Decimal` values for display. Incoming text goes through
 * `normalizeNumberText` first. It maps Arabic-Indic and Extended Arabic-Indic digits to Latin
 * digits, drops grouping commas, bidi marks and whitespace, and maps the Arabic decimal separator
 * and minus sign. After that the text is either parsed or evaluated. The scale helpers round with
 * half-even to fixed money, quantity and rate precisions, and `formatDecimal` turns values back
 * into grouped display text.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.utils.libs.evaluator.Evaluator
import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode

private const val LEFT_TO_RIGHT_MARK = '\u200E'

private const val DECIMAL_OPERATION_DIVISION_SCALE = 12

private const val MONEY_SCALE: Int = 6
private const val QUANTITY_SCALE: Int = 4
private const val RATE_SCALE: Int = 2
private val DECIMAL_ROUNDING_MODE: RoundingMode = RoundingMode.HALF_EVEN

/**
 * Trailing operators are stripped, so "12+" evaluates as "12" and "+" alone gives zero. Any
 * exception from normalizing or evaluating makes the function return -1.
 */
fun getResult(operation: String): Decimal = try {
    var op = normalizeNumberText(operation)
        .replace('×', '*')
        .replace('÷', '/')
        .trim()
    while (op.lastOrNull()?.let { it in "+-*/" } == true) {
        op = op.dropLast(1)
    }
    if (op.isBlank()) {
        Decimal.ZERO
    } else {
        calculatorEvaluator.evaluateDecimal(op)
    }
} catch (_: Exception) {
    Decimal.of(-1)
}

fun Long.toDecimal(): Decimal = Decimal.of(this)

fun Int.toDecimal(): Decimal = Decimal.of(this)

fun Decimal.toDecimal(): Decimal = this

fun Decimal.toMoneyScale(): Decimal = setScale(MONEY_SCALE, DECIMAL_ROUNDING_MODE)

fun Decimal.toQuantityScale(): Decimal = setScale(QUANTITY_SCALE, DECIMAL_ROUNDING_MODE)

fun Decimal.toRateScale(): Decimal = setScale(RATE_SCALE, DECIMAL_ROUNDING_MODE)

/**
 * The quotient is kept to 12 decimal places with half-even rounding, so 1 decimalDiv 3 gives
 * 0.333333333333. A zero divisor throws `IllegalArgumentException` instead of reaching `div`.
 */
infix fun Decimal.decimalDiv(other: Decimal): Decimal {
    require(other != Decimal.ZERO) { "Division by zero" }
    return div(other, DECIMAL_OPERATION_DIVISION_SCALE, DECIMAL_ROUNDING_MODE)
}

fun Decimal.decimalPlus(other: Decimal): Decimal = plus(other)

fun Decimal.decimalMinus(other: Decimal): Decimal = minus(other)

fun Decimal.decimalTimes(other: Decimal): Decimal = times(other)

fun Decimal.decimalAbs(): Decimal = abs()

private val calculatorEvaluator: Evaluator = Evaluator(emptyList(), emptyList())

inline fun <T> Iterable<T>.sumOfDecimal(selector: (T) -> Decimal): Decimal = sumOfDecimalValues(selector)

/**
 * The fold starts from zero, so an empty iterable sums to zero.
 */
inline fun <T> Iterable<T>.sumOfDecimalValues(selector: (T) -> Decimal): Decimal = fold(Decimal.ZERO) { sum, item ->
    sum.plus(selector(item))
}

fun Decimal.formatDecimal(
    useThousandsSeparator: Boolean = true
): String {
    // Trailing fraction zeros are trimmed, and so is the point when nothing follows it. For
    // example "1200.500" becomes "1200.5" and then "1,200.5", while "-5.00" becomes LRM followed
    // by "-5".
    val raw = toPlainString()
    val dotIndex = raw.indexOf('.')
    val normalized = if (dotIndex < 0) {
        raw
    } else {
        var end = raw.length
        while (end > dotIndex + 1 && raw[end - 1] == '0') {
            end--
        }
        if (end == dotIndex + 1) {
            end--
        }
        raw.substring(0, end)
    }
    val isNegative = normalized.startsWith('-')
    // The sign is removed before grouping so that '-' is never counted as a digit. It is added
    // back behind a left-to-right mark so the minus stays on the left in right-to-left text.
    val withoutSign = if (isNegative) normalized.drop(1) else normalized
    if (!useThousandsSeparator) {
        return buildString {
            if (isNegative) {
                append(LEFT_TO_RIGHT_MARK)
                append('-')
            }
            append(withoutSign)
        }
    }

    val parts = withoutSign.split('.', limit = 2)
    val integerPart = parts[0]

    // Group the integer digits in threes, counting from the right
    val formattedInteger = integerPart.reversed().chunked(3).joinToString(",").reversed()

    val result = if (parts.size == 2) {
        "${formattedInteger}.${parts[1]}"
    } else {
        formattedInteger
    }

    return if (isNegative) {
        "$LEFT_TO_RIGHT_MARK-$result"
    } else {
        result
    }
}

@JvmName("formatDecimalOf")
fun formatDecimal(value: Decimal, useThousandsSeparator: Boolean = true): String = value.formatDecimal(useThousandsSeparator)

/**
 * Returns the id of the widest visible column, with ties going to the smallest id. With visible
 * widths 10 (id 3) and 10 (id 1), the result is 1. An empty list gives 0.
 */
fun List<PrintColumn>.maxWidthItemId(): Int {
    if (isEmpty()) {
        return 0
    }
    val columns = this
    val activeColumns = columns.filter { it.visibility }
    // Returns 0 when the list has columns but none is visible.
    if (activeColumns.isEmpty()) {
        return 0
    }
    val maxWidth = activeColumns.maxOf { it.width }

    return columns
        .filter { it.visibility && it.width == maxWidth }
        .minBy { it.id }
        .id
}

fun Boolean.toOpString(): String {
    return if (this) "+" else "-"
}

/**
 * "١٢٬٣٤٥٫٥" normalizes to "12345.5" before parsing. Parse failures and non-finite values give
 * null.
 */
fun String.toDecimalOrNull(): Decimal? {
    return normalizeNumberText(this)
        .trim()
        .takeIf { it.isNotEmpty() }
        ?.let { runCatching { Decimal.parse(it) }.getOrNull() }
        ?.takeIf { it.isFinite() }
}

/**
 * Blank or unparseable text gives zero rather than null.
 */
fun String.textToDecimal(): Decimal = toDecimalOrNull() ?: Decimal.ZERO

@JvmName("textToDecimalOf")
fun textToDecimal(text: String): Decimal = text.textToDecimal()

/**
 * Commas are removed rather than treated as decimal points, so "1,5" reads as 15.
 */
private fun normalizeNumberText(text: String): String {
    if (text.isEmpty()) return text
    val out = StringBuilder(text.length)
    for (ch in text) {
        val c = ch.toLatinDigitOrSelf()
        when {
            c.isBidiControl() -> Unit
            c == ',' || c == '٬' || c == '،' -> Unit
            c == '٫' -> out.append('.')
            c == '−' -> out.append('-')
            c.isWhitespace() -> Unit
            else -> out.append(c)
        }
    }
    return out.toString()
}

private fun Char.toLatinDigitOrSelf(): Char {
    // ۰-۹
    return when {
        // The digit's offset from its script's zero is added to '0', so '۷' maps to '7'.
        this in '۰'..'۹' -> ('0' + (this - '۰'))
        // ٠-٩
        this in '٠'..'٩' -> ('0' + (this - '٠'))
        else -> this
    }
}

private fun Char.isBidiControl(): Boolean =
    this == '\u200E' || // LRM
        this == '\u200F' || // RLM
        this in '\u202A'..'\u202E' || // LRE..RLO
        this in '\u2066'..'\u2069' // LRI..PDI

fun String.textToLongOrNull(): Long? {
    // A leading '-' is kept, the fraction is dropped and other non-digits are removed, so "-12.7" gives -12.
    val text = normalizeNumberText(this).trim()
    val value = text.substringBefore('.').filter { it.isDigit() }.toLongOrNull()
    return if (text.startsWith('-')) value?.let { -it } else value
}

/**
 * Only the exact lowercase "true" counts. Null, "TRUE" and " true" all give false.
 */
fun String?.toBooleanPref(): Boolean {
    return this == "true"
}

fun Boolean.toPrefString(): String {
    return if (this) "true" else "false"
}

/**
 * Negates the value by subtracting it from zero, so 3.5 gives -3.5.
 */
fun Decimal.reversed(): Decimal {
    return Decimal.ZERO.minus(this)
}
