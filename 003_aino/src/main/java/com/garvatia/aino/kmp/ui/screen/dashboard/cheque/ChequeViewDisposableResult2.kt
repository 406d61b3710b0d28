/*
 * Effect disposal result with an empty dispose, so nothing is torn down.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.DisposableEffectResult

internal class ChequeViewDisposableResult2 : DisposableEffectResult {
    override fun dispose() {
        Unit
    }
}
