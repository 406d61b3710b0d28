/*
 * A disposable-effect result whose dispose does nothing, so disposal releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.DisposableEffectResult

class DocumentViewScreenInlinedResult2 : DisposableEffectResult {
    override fun dispose() {
    }
}
