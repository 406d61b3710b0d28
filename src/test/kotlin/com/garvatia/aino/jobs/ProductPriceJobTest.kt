/*
 * Adds a price list through ProductPriceViewModel, renames it, then deletes it. After each step it
 * reads the names back through ProductViewModel's price-list fetch, so each check sees the list as
 * the product form would offer it.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.kmp.ui.viewmodel.ProductPriceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Price lists: named on the price-list screen, offered by the product form's price rows. */
class ProductPriceJobTest {
    @Test
    fun priceListIsAddedRenamedAndDeleted() {
        Program.business
        val prices = Program.get<ProductPriceViewModel>()
        val products = Program.get<ProductViewModel>()
        // Fetches the list again on each call and maps id to name, so each check below sees the
        // state after the step before it.
        fun names() = awaitSuccess({ products.productPriceListData.value }) { products.getProductPriceList() }!!.productPriceList.associate { it.id to it.name }
        // The name is sent with spaces around it, and the next line expects it listed trimmed.
        val id = awaitSuccess({ prices.addProductPriceData.value }) { prices.addProductPrice("  Wholesale ") }!!.id!!
        assertEquals("Wholesale", names()[id])
        awaitSuccess({ prices.editProductPriceData.value }) { prices.editProductPrice(id, "Retail") }
        assertEquals("Retail", names()[id])
        awaitSuccess({ prices.deleteProductPriceData.value }) { prices.deleteProductPrice(id) }
        // The deleted id must be missing from a fresh fetch.
        assertTrue(id !in names())
    }
}
