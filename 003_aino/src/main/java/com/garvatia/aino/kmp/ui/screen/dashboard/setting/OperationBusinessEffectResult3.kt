/*
 * Disposable effect result; disposal runs no cleanup because dispose is empty.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.DisposableEffectResult

class OperationBusinessEffectResult3 : DisposableEffectResult {
    override fun dispose() {
    }
}
