package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.runtime.Composable

import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.utils.formatMoneyText

import io.github.kormium.decimal.Decimal

// Drops the closing directional isolate so trailing zeros and the dot can be trimmed, then adds it back.
fun dashboardQuantityText(value: Decimal): String =
        formatMoneyText(value, 6)
                .removeSuffix("\u2069")
                .trimEnd('0')
                .trimEnd('.') + "\u2069"

@Composable
fun dashboardValueText(
        value: Decimal,
        quantity: Boolean,
        currency: Boolean = true,
): String =
        if (quantity) {
                // Six decimals, then trimming, turns 1.500000 into 1.5 and 3.000000 into 3.
                dashboardQuantityText(value)
        } else {
                // currency only toggles the symbol. The amount is formatted either way.
                value.formatCurrency(
                        currency = currency,
                )
        }
