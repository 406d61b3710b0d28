/*
 * Supplies a DisposableEffectResult that performs no cleanup when disposed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.DisposableEffectResult

class OperationProjectScreenResult2 : DisposableEffectResult {
    override fun dispose() {
    }
}
