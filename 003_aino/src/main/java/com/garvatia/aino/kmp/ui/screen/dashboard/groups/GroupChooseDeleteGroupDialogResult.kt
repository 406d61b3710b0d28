package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.runtime.DisposableEffectResult

/**
 * Result of a disposable effect whose work needs no cleanup afterwards.
 */
class GroupChooseDeleteGroupDialogResult : DisposableEffectResult {
    // Nothing to release when the effect leaves the composition.
    override fun dispose() {
    }
}
