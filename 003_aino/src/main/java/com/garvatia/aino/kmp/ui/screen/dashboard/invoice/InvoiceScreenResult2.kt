/*
 * Gives DisposableEffect a result whose dispose does nothing when composition is left.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.DisposableEffectResult

class InvoiceScreenResult2 : DisposableEffectResult {
    override fun dispose() = Unit
}
