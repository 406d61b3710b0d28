/*
 * Gives a DisposableEffect a result whose dispose does nothing, so no cleanup runs.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.DisposableEffectResult

internal class DeleteCashFlowDialogEffectResult : DisposableEffectResult {
    override fun dispose() = Unit
}
