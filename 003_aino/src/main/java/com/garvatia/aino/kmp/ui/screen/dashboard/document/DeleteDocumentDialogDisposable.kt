/*
 * Gives the delete-document dialog a DisposableEffectResult whose dispose releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.DisposableEffectResult

internal class DeleteDocumentDialogDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
