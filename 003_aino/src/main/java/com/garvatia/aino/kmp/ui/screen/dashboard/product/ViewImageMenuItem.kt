/*
 * Opens a preview of one image by storing the whole image in the preview state, then closes its
 * menu by clearing the shared menu key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.model.ProductImageUiState

internal class ViewImageMenuItem(
    private val selectedImageForPreview: MutableState<ProductImageUiState?>,
    private val image: ProductImageUiState,
    private val imageMenuKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedImageForPreview.value = image
        imageMenuKey.value = null
    }
}
