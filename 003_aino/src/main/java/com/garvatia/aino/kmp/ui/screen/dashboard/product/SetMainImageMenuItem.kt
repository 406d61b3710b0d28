/*
 * Passes one image's key to the set-main callback, then clears the shared key to close the image
 * menu.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.model.ProductImageUiState

internal class SetMainImageMenuItem(
    private val onSetMain: (String) -> Unit,
    private val image: ProductImageUiState,
    private val imageMenuKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        onSetMain(image.key)
        imageMenuKey.value = null
    }
}
