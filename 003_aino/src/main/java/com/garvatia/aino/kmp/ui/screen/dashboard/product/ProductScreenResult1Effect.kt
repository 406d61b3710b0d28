/*
 * Supplies a no-op dispose for a Compose disposable effect.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult

internal class ProductScreenResult1Effect : DisposableEffectResult {
    override fun dispose() {
    }
}
