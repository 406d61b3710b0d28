/*
 * Turns a per-image key function into an index-based one; an index outside the items list throws
 * from the lookup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.kmp.ui.model.ProductImageUiState

class ProductImagesGridKeyed(
    private val key: (item: ProductImageUiState) -> Any,
    private val items: List<ProductImageUiState>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
