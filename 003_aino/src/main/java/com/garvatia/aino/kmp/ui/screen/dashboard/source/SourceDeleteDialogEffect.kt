/*
 * A disposable effect result whose dispose() does nothing, so no cleanup runs.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.DisposableEffectResult

private class SourceDeleteDialogEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
