/*
 * Defines a private DisposableEffectResult; disposing it does nothing at all.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.DisposableEffectResult

private class VerifyCodeScreenResult2Effect : DisposableEffectResult {
    override fun dispose() = Unit
}
