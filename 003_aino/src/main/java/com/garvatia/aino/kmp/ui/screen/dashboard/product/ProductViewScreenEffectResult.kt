/*
 * Empty disposal result: dispose releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult

class ProductViewScreenEffectResult : DisposableEffectResult {
    override fun dispose() {
    }
}
