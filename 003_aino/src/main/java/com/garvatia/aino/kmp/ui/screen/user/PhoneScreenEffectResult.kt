/*
 * Disposable-effect result whose dispose does nothing, so leaving runs no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.DisposableEffectResult

class PhoneScreenEffectResult: DisposableEffectResult {
    override fun dispose() {}
}
