/*
 * A DisposableEffectResult with an empty dispose, so disposal has no effect.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

private class BackupScreenDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
