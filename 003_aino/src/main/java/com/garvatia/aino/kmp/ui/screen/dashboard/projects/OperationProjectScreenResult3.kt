/*
 * Implements DisposableEffectResult with a dispose body that does nothing at all.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.DisposableEffectResult

class OperationProjectScreenResult3 : DisposableEffectResult {
    override fun dispose() {
    }
}
