/*
 * Pairs a default distribution percent with its amount, both as kormium Decimal values.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import io.github.kormium.decimal.Decimal

data class ProfitDistributionDefaults(val percent: Decimal, val amount: Decimal)
