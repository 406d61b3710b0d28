/*
 * A disposable effect result whose dispose does nothing, for an effect holding nothing to release.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.DisposableEffectResult

private class OperationInvoiceScreenResultDisposable2 : DisposableEffectResult {
    override fun dispose() {
        // Nothing to release.
    }
}
