/*
 * Supplies a disposable-effect result whose dispose step does nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult

internal class EffectDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
