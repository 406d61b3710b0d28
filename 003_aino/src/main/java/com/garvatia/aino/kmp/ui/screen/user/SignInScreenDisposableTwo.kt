/*
 * Supplies a Compose effect disposal result whose dispose step releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.DisposableEffectResult

private class SignInScreenDisposableTwo : DisposableEffectResult {
    override fun dispose() {
        // Nothing to release.
    }
}
