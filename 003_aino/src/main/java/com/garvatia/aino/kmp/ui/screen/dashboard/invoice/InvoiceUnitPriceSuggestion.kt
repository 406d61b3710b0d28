/*
 * Holds a titled base price together with its unit price.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import io.github.kormium.decimal.Decimal

private data class InvoiceUnitPriceSuggestion(
    val title: String,
    val basePrice: Decimal,
    val unitPrice: Decimal
)
