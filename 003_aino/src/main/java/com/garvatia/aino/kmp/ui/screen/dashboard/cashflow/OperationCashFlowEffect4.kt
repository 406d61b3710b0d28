/*
 * Disposable effect result with an empty dispose, so disposal runs no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.DisposableEffectResult

internal class OperationCashFlowEffect4 : DisposableEffectResult {
    override fun dispose() = Unit
}
