/*
 * One named price entry, identified by id, with a Decimal price.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import io.github.kormium.decimal.Decimal

internal data class InvoicePriceRow(
    val id: Long,
    val name: String,
    val price: Decimal,
)
