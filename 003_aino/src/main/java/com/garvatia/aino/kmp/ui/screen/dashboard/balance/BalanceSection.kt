/*
 * Display model for one balance category: its type, title, three colors, account items and a
 * Decimal total.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.ui.graphics.Color
import io.github.kormium.decimal.Decimal

data class BalanceSection(
    val type: BalanceCategoryType,
    val title: String,
    val contentColor: Color,
    val backgroundColor: Color,
    val accentColor: Color,
    val items: List<AccountBalanceItem>,
    val total: Decimal,
)
