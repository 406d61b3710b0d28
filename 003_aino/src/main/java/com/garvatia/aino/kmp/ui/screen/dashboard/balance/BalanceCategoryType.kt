/*
 * Enum of the three balance categories: assets, liabilities and equity.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

enum class BalanceCategoryType {
    ASSETS,
    LIABILITIES,
    EQUITY,
}
