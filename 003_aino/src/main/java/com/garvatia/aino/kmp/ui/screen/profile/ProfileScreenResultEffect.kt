/*
 * Gives an effect result whose dispose does nothing, so leaving the effect needs no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.profile

import androidx.compose.runtime.DisposableEffectResult

class ProfileScreenResultEffect : DisposableEffectResult {

    override fun dispose() {
        // no-op
    }
}
