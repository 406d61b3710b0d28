/*
 * Disposal result whose dispose does nothing, for effects that need no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.DisposableEffectResult

internal class ChequeViewDisposableResult1 : DisposableEffectResult {
    override fun dispose() {
        Unit
    }
}
