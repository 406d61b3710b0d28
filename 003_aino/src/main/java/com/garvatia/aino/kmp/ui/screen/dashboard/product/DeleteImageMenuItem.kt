/*
 * Deletes one image by handing its key to the supplied callback, then closes the image menu by
 * clearing the shared key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.model.ProductImageUiState

internal class DeleteImageMenuItem(
    private val onDelete: (String) -> Unit,
    private val image: ProductImageUiState,
    private val imageMenuKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        onDelete(image.key)
        imageMenuKey.value = null
    }
}
