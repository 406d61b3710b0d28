/*
 * Opens one image's menu by writing its key into the shared state, which the other menu actions
 * reset to null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.model.ProductImageUiState

internal class OpenImageMenu(
    private val imageMenuKey: MutableState<String?>,
    private val image: ProductImageUiState
) : () -> Unit {
    override fun invoke() {
        imageMenuKey.value = image.key
    }
}
