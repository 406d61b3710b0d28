package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.runtime.DisposableEffectResult

/** A dispose result with nothing to clean up. */
internal fun emptyShareholderDisposeResult(): DisposableEffectResult = object : DisposableEffectResult {
    // Lets an effect meet DisposableEffect's required result when it has no cleanup work.
    override fun dispose() {
        // Nothing to release.
    }
}
