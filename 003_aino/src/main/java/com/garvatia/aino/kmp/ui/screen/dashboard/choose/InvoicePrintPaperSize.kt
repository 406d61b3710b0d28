/*
 * Lists three paper sizes, and being private, they are usable only inside this file.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

private enum class InvoicePrintPaperSize {
    EIGHT_CM,
    A5,
    A4,
}
