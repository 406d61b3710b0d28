/*
 * Disposal result whose dispose does nothing when the effect is disposed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.DisposableEffectResult

internal class ChequeViewDisposableResult7 : DisposableEffectResult {
    override fun dispose() {
        Unit
    }
}
