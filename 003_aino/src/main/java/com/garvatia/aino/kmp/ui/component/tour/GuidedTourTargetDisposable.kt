/*
 * Removes a tour target when disposed, but only if the map still holds this exact instance, so a
 * newer registration under the same key survives.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.runtime.DisposableEffectResult

private class GuidedTourTargetDisposable(
    private val context: TourContext,
    private val key: String,
    private val target: TourTarget,
) : DisposableEffectResult {
    override fun dispose() {
        if (context.targets[key] === target) context.targets -= key
    }
}
