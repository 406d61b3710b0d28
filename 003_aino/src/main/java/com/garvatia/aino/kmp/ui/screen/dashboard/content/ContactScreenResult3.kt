package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.DisposableEffectResult

// Effect result with nothing to clean up.
private class ContactScreenResult3 : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition; nothing is released here.
     */
    override fun dispose() {
    }
}
