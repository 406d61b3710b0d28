/*
 * Effect disposal result; dispose runs no cleanup and releases nothing at all.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.DisposableEffectResult

internal class ChequeViewDisposableResult8 : DisposableEffectResult {
    override fun dispose() {
        Unit
    }
}
