/*
 * Formats money amounts for display. The absolute value is rounded half-up to a fixed number of
 * decimals, and its integer digits are optionally grouped in threes with commas. A minus sign, or
 * an optional plus sign, is prefixed. The number is then wrapped in Unicode left-to-right isolate
 * marks, with an optional currency name after it. CurrencyHelper only binds a currency name and a
 * decimal count, and forwards to formatMoneyText.
 */
package com.garvatia.aino.kmp.utils

import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode

private val MONEY_DISPLAY_ROUNDING_MODE = RoundingMode.HALF_UP

class CurrencyHelper(
    private val currencyName: String,
    private val decimals: Int,
) {
    fun getMoneyText(
        value: Decimal,
        comma: Boolean = true,
        signs: Boolean = false,
        currency: Boolean = false,
    ): String =
        formatMoneyText(
            value = value,
            decimals = decimals,
            currencyName = currencyName,
            comma = comma,
            signs = signs,
            currency = currency,
        )
}

fun formatMoneyText(
    value: Decimal,
    decimals: Int,
    currencyName: String = "",
    comma: Boolean = true,
    signs: Boolean = false,
    currency: Boolean = false,
): String {
    // Negative decimals are rejected with IllegalArgumentException before any formatting.
    require(decimals >= 0) { "decimals must be >= 0" }

    val isNegative = value.signum() < 0
    // The sign is handled separately, so only the magnitude is rounded: -1234.565 with 2 decimals
    // becomes 1234.57, which later prints as "-1,234.57".
    val rounded = value.abs().setScale(decimals, MONEY_DISPLAY_ROUNDING_MODE)
    val plainText = rounded.toPlainString()
    val separatorIndex = plainText.indexOf('.')
    val rawInteger = if (separatorIndex >= 0) plainText.substring(0, separatorIndex) else plainText
    val rawFraction: String =
        if (separatorIndex >= 0) {
            plainText.substring(separatorIndex + 1)
        } else {
            ""
        }

    // take and padEnd force exactly decimals fraction digits, even if the plain text carries
    // fewer.
    val fractionPart = rawFraction.take(decimals).padEnd(decimals, '0')

    val formattedInteger = if (comma) formatMoneyIntegerPart(rawInteger) else rawInteger
    val numberText =
        if (decimals > 0) {
            "$formattedInteger.$fractionPart"
        } else {
            formattedInteger
        }

    // A minus always wins; a plus appears only for non-negative values and only when signs is set.
    val signPrefix = if (isNegative) "-" else if (signs) "+" else ""
    val currencySuffix = if (currency && currencyName.isNotBlank()) " $currencyName" else ""
    // Left-to-right isolate keeps the number's sign and digits in order inside right-to-left text.
    val directionalNumberText = "\u2066$signPrefix$numberText\u2069"
    return "$directionalNumberText$currencySuffix"
}

/**
 * Walks the digits from the right, appending a comma after every third digit unless it is the
 * leading digit, then reverses the result. For example, "1234567" builds "765,432,1" and returns
 * "1,234,567". Strings of three digits or fewer are returned unchanged.
 */
private fun formatMoneyIntegerPart(integerPart: String): String {
    if (integerPart.length <= 3) return integerPart

    val grouped = StringBuilder(integerPart.length + (integerPart.length / 3))
    var groupLength = 0
    for (index in integerPart.indices.reversed()) {
        grouped.append(integerPart[index])
        groupLength++
        if (groupLength == 3 && index != 0) {
            grouped.append(',')
            groupLength = 0
        }
    }
    return grouped.reverse().toString()
}
