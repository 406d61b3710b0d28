/*
 * Used as the result of a Compose disposable effect, so disposing the effect removes the given
 * observer from the given lifecycle and ends its event callbacks.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
