/*
 * Decides how a scanned product changes an invoice, and picks product details by invoice type.
 * resolveInvoiceBarcodeProductAction first rejects products the invoice type forbids. It then
 * either grows the existing row for that product, counting the scan as one main unit in the row's
 * unit, or adds a new row. The other helpers choose description, taxability and tax rate per
 * invoice type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

internal fun resolveInvoiceBarcodeProductAction(
	rows: List<InvoiceBarcodeRowInput>,
	product: ProductItemResponse,
	invoiceType: InvoiceType,
	hideZeroStockItems: Boolean = false,
): InvoiceBarcodeProductAction {
	val inventory = product.inventory.toDecimal()

	// Waste invoices accept only PRODUCT-type items with stock above zero, so an inventory of 0 is
	// ignored.
	if (invoiceType == InvoiceType.WASTE &&
		(product.type != ProductType.PRODUCT || inventory <= Decimal.ZERO)
	) {
		return InvoiceBarcodeProductAction.Ignore
	}

	// Sales skip out-of-stock PRODUCT items only when hideZeroStockItems is set; other product
	// types pass whatever their stock.
	if (
		invoiceType == InvoiceType.SALE &&
		hideZeroStockItems &&
		product.type == ProductType.PRODUCT &&
		inventory <= Decimal.ZERO
	) {
		return InvoiceBarcodeProductAction.Ignore
	}

	// Only the first row with the same product id is grown.
	val existingIndex = rows.indexOfFirst { row -> row.productId == product.id }
	if (existingIndex >= 0) {
		val row = rows[existingIndex]
		// Example: a SUB row with rate 12 and quantity 24 becomes 24 + 12 = 36.
		val scannedQuantity = invoiceSelectionQuantityForUnit(
			mainQuantity = Decimal.ONE,
			unitType = row.unitType,
			conversionRate = row.conversionRate,
		)
		return InvoiceBarcodeProductAction.IncreaseQuantity(
			rowIndex = existingIndex,
			quantity = row.quantity + scannedQuantity,
		)
	}

	return InvoiceBarcodeProductAction.AddRow(
		item = InvoiceProductSelectionItem(
			product = product,
			quantity = Decimal.ONE,
		),
	)
}

/**
 * Gives PRODUCT only for waste invoices, matching the waste rule above, and null for every other
 * type.
 */
internal fun invoiceBarcodeProductTypeFilter(
	invoiceType: InvoiceType,
	hideZeroStockItems: Boolean = false,
): ProductType? =
	if (invoiceType == InvoiceType.WASTE) ProductType.PRODUCT else null

internal fun ProductItemResponse.invoiceDescription(type: InvoiceType): String {
	val description = when (type) {
		InvoiceType.PURCHASE,
		InvoiceType.RETURN_FROM_PURCHASE,
		InvoiceType.WASTE,
			-> purchaseDescription

		InvoiceType.SALE,
		InvoiceType.RETURN_FROM_SALE,
			-> salesDescription

		InvoiceType.INVENTORY -> ""
	}
	// A blank description falls back to the product name.
	return description.ifBlank { name }
}

internal fun ProductItemResponse.isInvoiceTaxable(type: InvoiceType): Boolean = when (type) {
	InvoiceType.PURCHASE,
	InvoiceType.RETURN_FROM_PURCHASE,
		-> isPurchaseTaxable

	InvoiceType.SALE,
	InvoiceType.RETURN_FROM_SALE,
		-> isSalesTaxable

	InvoiceType.WASTE,
	InvoiceType.INVENTORY,
		-> false
}

/**
 * Zero unless the item is taxable for this invoice type and its tax field is set.
 */
internal fun ProductItemResponse.invoiceTaxRate(type: InvoiceType): Decimal = when (type) {
	InvoiceType.PURCHASE,
	InvoiceType.RETURN_FROM_PURCHASE,
		-> if (isInvoiceTaxable(type)) {
			purchaseTax?.toDecimal() ?: Decimal.ZERO
		} else {
			Decimal.ZERO
		}

	InvoiceType.SALE,
	InvoiceType.RETURN_FROM_SALE,
		-> if (isInvoiceTaxable(type)) {
			salesTax?.toDecimal() ?: Decimal.ZERO
		} else {
			Decimal.ZERO
		}

	InvoiceType.WASTE,
	InvoiceType.INVENTORY,
		-> Decimal.ZERO
}

/**
 * A quantity of main units counted in the row's unit: one main unit holds conversionRate sub units.
 */
internal fun invoiceSelectionQuantityForUnit(
	mainQuantity: Decimal,
	unitType: InvoiceUnitType,
	conversionRate: Decimal,
): Decimal = if (unitType == InvoiceUnitType.SUB) mainQuantity * conversionRate else mainQuantity
