/*
 * Checks three pure rules of the invoice form: what a barcode scan does to the rows, which scanned
 * products an invoice type turns away, and which types a copy of an invoice may take.
 * resolveInvoiceBarcodeProductAction answers with IncreaseQuantity, AddRow or Ignore. The copy
 * helpers give the offered destination types and the type the copy ends up with.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The invoice form's barcode scan and copy-into rules. */
class InvoiceRulesTest {
    /**
     * A product built by position; only the id, the type and the inventory vary between calls.
     */
    private fun product(id: Long, type: ProductType = ProductType.PRODUCT, inventory: String = "5") = ProductItemResponse(
        id, null, 0, type, "P$id", "", "", "", "", "", Decimal.ONE, true, Decimal.ZERO, 0, Decimal.ZERO,
        false, Decimal.ZERO, false, Decimal.ZERO, Decimal.ZERO, "", Decimal.ZERO, "", true, "", Decimal.ZERO,
        Decimal.ZERO, "", Decimal.parse(inventory), "", "", 0, false,
    )

    @Test
    fun aScanRaisesTheRowAlreadyHoldingTheProductInThatRowsUnitElseAddsARow() {
        val rows = listOf(
            InvoiceBarcodeRowInput(1, Decimal.ONE),
            InvoiceBarcodeRowInput(2, Decimal.parse("2"), InvoiceUnitType.SUB, Decimal.parse("12")),
        )
        // Product 2 is already in the second row, in the SUB unit with quantity 2. The scan raises
        // that row, at index 1, to 14, which is 2 plus that row's 12.
        assertEquals(
            InvoiceBarcodeProductAction.IncreaseQuantity(rowIndex = 1, quantity = Decimal.parse("14")),
            resolveInvoiceBarcodeProductAction(rows, product(2), InvoiceType.SALE),
        )
        // Product 3 is in no row, so it gets a new row with quantity one.
        assertEquals(
            InvoiceBarcodeProductAction.AddRow(InvoiceProductSelectionItem(product(3), Decimal.ONE)),
            resolveInvoiceBarcodeProductAction(rows, product(3), InvoiceType.PURCHASE),
        )
    }

    @Test
    fun wasteTakesOnlyStockedGoodsAndSalesSkipEmptyStockOnlyWhenHidden() {
        val ignore = InvoiceBarcodeProductAction.Ignore
        // A waste invoice turns away goods with no stock and also services. A sale turns away
        // empty stock only when hideZeroStockItems is set, and otherwise adds the row.
        assertEquals(ignore, resolveInvoiceBarcodeProductAction(emptyList(), product(1, inventory = "0"), InvoiceType.WASTE))
        assertEquals(ignore, resolveInvoiceBarcodeProductAction(emptyList(), product(1, ProductType.SERVICE), InvoiceType.WASTE))
        assertEquals(ignore, resolveInvoiceBarcodeProductAction(emptyList(), product(1, inventory = "0"), InvoiceType.SALE, hideZeroStockItems = true))
        assertEquals(
            InvoiceBarcodeProductAction.AddRow(InvoiceProductSelectionItem(product(1, inventory = "0"), Decimal.ONE)),
            resolveInvoiceBarcodeProductAction(emptyList(), product(1, inventory = "0"), InvoiceType.SALE),
        )
    }

    @Test
    fun aCopyOffersTheSourceTypeFirstAndKeepsItWithoutADestination() {
        // For a sale, the list starts with SALE, followed by the other destinations.
        assertEquals(
            listOf(InvoiceType.SALE, InvoiceType.PURCHASE, InvoiceType.RETURN_FROM_PURCHASE, InvoiceType.RETURN_FROM_SALE),
            orderedInvoiceCopyDestinationTypes(InvoiceType.SALE),
        )
        assertEquals(invoiceCopyDestinationTypes, orderedInvoiceCopyDestinationTypes(InvoiceType.WASTE))
        // Waste is not a copy destination, so its name resolves to null. With no destination, the
        // copy keeps the source type.
        assertNull(resolveCopyInvoiceDestinationType("WASTE"))
        assertEquals(InvoiceType.RETURN_FROM_SALE, copiedInvoiceType(InvoiceType.SALE, resolveCopyInvoiceDestinationType("RETURN_FROM_SALE")))
        assertEquals(InvoiceType.SALE, copiedInvoiceType(InvoiceType.SALE, resolveCopyInvoiceDestinationType(null)))
    }
}
