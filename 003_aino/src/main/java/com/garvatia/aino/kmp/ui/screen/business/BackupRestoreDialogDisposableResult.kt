/*
 * A DisposableEffectResult whose dispose does nothing when the effect leaves.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

private class BackupRestoreDialogDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
