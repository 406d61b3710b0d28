/*
 * Outcome of matching a scanned product against invoice rows: ignore it, add a new row, or set an
 * existing row's quantity.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import io.github.kormium.decimal.Decimal

sealed interface InvoiceBarcodeProductAction {
		data object Ignore : InvoiceBarcodeProductAction
		data class AddRow(
			val item: InvoiceProductSelectionItem,
		) : InvoiceBarcodeProductAction

		/**
		 * quantity is the row's new total, not the amount added.
		 */
		data class IncreaseQuantity(
			val rowIndex: Int,
			val quantity: Decimal,
		) : InvoiceBarcodeProductAction

}
