/*
 * Two ways an invoice discount is calculated: as an amount or a percent.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

internal enum class InvoiceDiscountCalculationMode {
    AMOUNT,
    PERCENT,
}
