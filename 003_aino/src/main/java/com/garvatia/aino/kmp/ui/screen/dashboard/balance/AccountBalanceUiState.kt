/*
 * Carries the three balance-sheet sections as item lists next to their totals. The totals are
 * stored values and are not computed from the lists here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import io.github.kormium.decimal.Decimal

data class AccountBalanceUiState(
    val assets: List<AccountBalanceItem>,
    val liabilities: List<AccountBalanceItem>,
    val equity: List<AccountBalanceItem>,
    val totalAssets: Decimal,
    val totalLiabilities: Decimal,
    val totalEquity: Decimal,
)
