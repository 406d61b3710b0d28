/*
 * Wraps a lifecycle and an observer as a Compose DisposableEffectResult, so disposing the effect
 * removes that observer from the lifecycle.
 */
package com.garvatia.aino.kmp.extentions

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class OnLifecycleEventDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
