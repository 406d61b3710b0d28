package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.DisposableEffectResult

/**
 * Gives an effect result whose dispose is a no-op.
 */
class ChangeMobileNumberResultEffect1 : DisposableEffectResult {

    override fun dispose() {
        // no-op
    }
}
