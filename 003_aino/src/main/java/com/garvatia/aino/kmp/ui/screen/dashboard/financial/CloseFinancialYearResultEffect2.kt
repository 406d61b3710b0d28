/*
 * An empty dispose result, for an effect that has no cleanup work.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.runtime.DisposableEffectResult

class CloseFinancialYearResultEffect2 : DisposableEffectResult {
    override fun dispose() {
        // Nothing to release.
    }
}
