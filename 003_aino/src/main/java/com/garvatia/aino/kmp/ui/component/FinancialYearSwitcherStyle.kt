/*
 * Selects between two financial-year switcher variants.
 */
package com.garvatia.aino.kmp.ui.component

enum class FinancialYearSwitcherStyle {
    BusinessTab,
    TopBar
}
