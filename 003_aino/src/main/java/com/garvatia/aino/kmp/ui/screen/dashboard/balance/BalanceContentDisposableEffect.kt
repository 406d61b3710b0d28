package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.DisposableEffectResult

/**
 * Keeps no state, so one instance can serve any effect that has no cleanup.
 */
internal class BalanceContentDisposableEffect : DisposableEffectResult {
    // Nothing to release when the effect leaves the composition.
    override fun dispose() {}
}
