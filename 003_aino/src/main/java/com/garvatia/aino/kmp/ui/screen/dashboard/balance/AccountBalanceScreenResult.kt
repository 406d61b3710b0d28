/*
 * A DisposableEffectResult whose dispose does nothing, so disposal performs no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.DisposableEffectResult

private class AccountBalanceScreenResult : DisposableEffectResult {
    override fun dispose() {
    }
}
