/*
 * Gives a DisposableEffect a result whose dispose does nothing, because no resource needs
 * releasing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.runtime.DisposableEffectResult

class CloseFinancialYearResultEffect1 : DisposableEffectResult {
    override fun dispose() {
        // Nothing to release.
    }
}
