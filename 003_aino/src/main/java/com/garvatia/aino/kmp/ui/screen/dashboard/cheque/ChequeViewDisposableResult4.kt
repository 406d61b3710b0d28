/*
 * Effect disposal result whose dispose is a no-op, so nothing is released.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.DisposableEffectResult

internal class ChequeViewDisposableResult4 : DisposableEffectResult {
    override fun dispose() {
        Unit
    }
}
