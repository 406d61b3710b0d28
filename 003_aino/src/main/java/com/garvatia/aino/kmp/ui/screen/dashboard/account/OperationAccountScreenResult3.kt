/*
 * Supplies a DisposableEffectResult whose dispose does nothing, so disposal needs no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.DisposableEffectResult

internal class OperationAccountScreenResult3 : DisposableEffectResult {
    override fun dispose() {}
}
