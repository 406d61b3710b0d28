/*
 * What barcode scan handling reads from one existing invoice row.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.InvoiceUnitType
import io.github.kormium.decimal.Decimal

/**
 * conversionRate counts sub units per main unit.
 */
data class InvoiceBarcodeRowInput(
	val productId: Long?,
	val quantity: Decimal,
	val unitType: InvoiceUnitType = InvoiceUnitType.MAIN,
	val conversionRate: Decimal = Decimal.ONE,
)
