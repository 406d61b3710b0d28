/*
 * Wraps an unsubscribe callback so a DisposableEffect runs it on disposal.
 */
package com.garvatia.aino.kmp

import androidx.compose.runtime.DisposableEffectResult

class DisposeUnsubscribe(private val unsubscribe: () -> Unit) : DisposableEffectResult {
    override fun dispose() = unsubscribe()
}
