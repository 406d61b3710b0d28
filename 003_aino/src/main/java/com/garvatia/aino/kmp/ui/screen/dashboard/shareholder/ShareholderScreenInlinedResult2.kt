package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.runtime.DisposableEffectResult

/** A dispose result with nothing to clean up. */
internal fun emptyShareholderDisposeResult2(): DisposableEffectResult = object : DisposableEffectResult {
    // Same no-op result as emptyShareholderDisposeResult, kept as a separate function.
    override fun dispose() {
        // Nothing to release.
    }
}
