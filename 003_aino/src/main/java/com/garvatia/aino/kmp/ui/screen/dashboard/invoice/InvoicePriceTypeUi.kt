/*
 * Two values that tell price additions apart from deductions.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

private enum class InvoicePriceTypeUi {
    ADDITION,
    DEDUCTION
}
