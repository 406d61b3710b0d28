/*
 * Gives the document screen a DisposableEffectResult whose dispose releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.DisposableEffectResult

internal class DocumentScreenDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
