/*
 * Turns a per-image content-type function into an index-based one by looking up the image at that
 * index.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.kmp.ui.model.ProductImageUiState

class ProductImagesGridContentType(
    private val contentType: (ProductImageUiState) -> Any?,
    private val items: List<ProductImageUiState>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
