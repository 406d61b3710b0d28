/*
 * Gives each numeric input kind a maximum text length and the keyboard type it requests: Number
 * allows 20 characters, while the Decimal and Price kinds allow 19.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.text.input.KeyboardType

private enum class NumericFilterInputKind(
    val maxLength: Int,
    val keyboardType: KeyboardType,
) {
    Number(maxLength = 20, KeyboardType.Number),
    Decimal(maxLength = 19, KeyboardType.Decimal),
    Price(maxLength = 19, KeyboardType.Decimal),
}
