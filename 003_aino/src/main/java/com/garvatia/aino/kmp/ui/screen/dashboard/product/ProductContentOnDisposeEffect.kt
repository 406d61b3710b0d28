/*
 * Adapts a callback into a Compose effect result, invoking it each time the effect is disposed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult

internal class ProductContentOnDisposeEffect(
    private val onDisposeEffect: () -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onDisposeEffect.invoke()
    }
}
