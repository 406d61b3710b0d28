/*
 * Disposal result for an effect; dispose performs no work when the effect leaves.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.DisposableEffectResult

internal class ChequeViewDisposableResult3 : DisposableEffectResult {
    override fun dispose() {
        Unit
    }
}
