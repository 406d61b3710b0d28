/*
 * Turns a per-image span function into the grid's index-based span callback, passing the span
 * scope through unchanged along with the image at that index.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.garvatia.aino.kmp.ui.model.ProductImageUiState

class ProductImagesGridSpan(
    private val span: (LazyGridItemSpanScope, ProductImageUiState) -> GridItemSpan,
    private val items: List<ProductImageUiState>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
