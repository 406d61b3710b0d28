/*
 * A DisposableEffectResult whose dispose is empty, so nothing is cleaned up.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

internal class BackupScreenOnDisposeResult : DisposableEffectResult {
    override fun dispose() {}
}
