/*
 * A DisposableEffectResult whose dispose does nothing, so cleanup releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

private class AddBusinessScreenDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
