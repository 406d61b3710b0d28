package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.DisposableEffectResult

/**
 * Returned where a DisposableEffect needs no cleanup; disposal does nothing.
 */
class InvoiceSettlementBottomSheetEffect1 : DisposableEffectResult {
    // Nothing to release when the effect leaves the composition.
    override fun dispose() {
    }
}
