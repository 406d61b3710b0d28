/*
 * No-op disposable effect result; calling dispose has no effect on any state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.DisposableEffectResult

private class OperationTransferScreenDisposableResult2 : DisposableEffectResult {
    override fun dispose() {}
}
