/*
 * A disposable-effect result whose dispose does nothing, so no cleanup runs.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.DisposableEffectResult

class OperationDocumentScreenResult1Effect : DisposableEffectResult {
    override fun dispose() {}
}
