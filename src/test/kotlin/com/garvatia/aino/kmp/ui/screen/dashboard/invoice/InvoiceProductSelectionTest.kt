/*
 * Hands picked products to collectInvoiceProductSelection the way the product list does: as a JSON
 * string under INVOICE_PRODUCT_SELECTION_RESULT_KEY in a SavedStateHandle. It then checks the rows
 * the collector builds. The collector runs in its own coroutine scope, adding to the shared row
 * list and taking row ids from nextRowId. The test polls until the rows are filled and the key is
 * cleared, then cancels the scope.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.kmp.ui.model.INVOICE_PRODUCT_SELECTION_RESULT_KEY
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionResultJson
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.utils.textToDecimal
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The invoice form takes the products picked in the product list's selection mode. */
class InvoiceProductSelectionTest {
    /**
     * The purchase price is half the sales price, so the totals below show which of the two a sale
     * row takes.
     */
    private fun product(id: Long, name: String, price: Int) =
        shaped<ProductItemResponse>(jsonOf("id" to id, "type" to "PRODUCT", "name" to name, "main_unit" to "Piece", "sales_price" to price, "purchase_price" to price / 2))

    @Test
    fun productsPickedAtOnceEachBecomeARowWithItsQuantityInPlaceOfTheEmptyRow() = runBlocking {
        val handle = SavedStateHandle()
        // The form starts with one empty row; the picks replace it rather than being added after
        // it.
        val rows = mutableStateListOf(InvoiceRowState(id = 0))
        val nextRowId = mutableStateOf(1L)
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        // Started here up to its first wait, so the form's entry is watched before the picks are written: a SavedStateHandle is not shared across threads.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { collectInvoiceProductSelection(handle, rows, InvoiceType.SALE, nextRowId, scope, LazyListState()) }
        // The product list hands its picks back as ProductScreen writes them.
        val picked = listOf(InvoiceProductSelectionItem(product(1, "Blue Pen", 50_000), Decimal.parse("2")), InvoiceProductSelectionItem(product(2, "Notebook A5", 120_000), Decimal.ONE))
        handle[INVOICE_PRODUCT_SELECTION_RESULT_KEY] = picked.toInvoiceProductSelectionResultJson()
        // Polls every 20 ms, for up to 5 s, until there are exactly two rows, each row has a
        // product, and the result key is gone from the handle, which shows the entry was consumed.
        withTimeout(5_000) { while (rows.size != 2 || rows.any { it.productId.value == null } || handle.get<String>(INVOICE_PRODUCT_SELECTION_RESULT_KEY) != null) delay(20) }
        // Stops the collector, which would otherwise keep running on Dispatchers.Default after the
        // test.
        scope.cancel()
        // For a sale, each row's unit price is the sales price: Blue Pen is 2 × 50,000 = 100,000,
        // and Notebook A5 is 1 × 120,000.
        val totals = rows.map { it.productName.value to it.quantity.textField.value.text.textToDecimal() * it.unitPrice.textField.value.text.textToDecimal() }
        assertEquals(listOf("Blue Pen" to Decimal.of(100_000), "Notebook A5" to Decimal.of(120_000)), totals)
    }
}
