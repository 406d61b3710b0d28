package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.DisposableEffectResult

// Effect result with nothing to clean up.
private class ContactScreenResult2 : DisposableEffectResult {
    /**
     * Disposing this result does nothing, since the effect acquires nothing.
     */
    override fun dispose() {
    }
}
