/*
 * Closes the image menu by clearing the shared open-menu key to null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.MutableState

internal class CloseImageMenu(
    private val imageMenuKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        imageMenuKey.value = null
    }
}
