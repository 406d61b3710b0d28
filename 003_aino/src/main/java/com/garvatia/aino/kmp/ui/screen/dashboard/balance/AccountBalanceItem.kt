/*
 * Holds one balance row: its label key, its amount and its item key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.i18n.TextKey
import io.github.kormium.decimal.Decimal

data class AccountBalanceItem(
    val titleRes: TextKey,
    val amount: Decimal,
    val key: BalanceItemKey,
)
