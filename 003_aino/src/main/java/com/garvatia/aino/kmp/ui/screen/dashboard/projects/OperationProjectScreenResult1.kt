/*
 * Provides a DisposableEffectResult whose dispose is empty, so no cleanup runs.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.DisposableEffectResult

class OperationProjectScreenResult1 : DisposableEffectResult {
    override fun dispose() {
    }
}
