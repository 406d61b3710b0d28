/*
 * A DisposableEffectResult whose dispose is empty and releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

private class BackupDeleteDialogDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
