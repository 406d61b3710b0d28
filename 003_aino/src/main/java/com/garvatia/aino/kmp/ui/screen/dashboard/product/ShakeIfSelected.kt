/*
 * Runs the shake animation on the given offset only when at least one id is selected. With an
 * empty selection it returns without animating.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

internal suspend fun shakeIfSelected(
    selectedIds: SnapshotStateList<Long>,
    offsetX: Animatable<Float, AnimationVector1D>
) {
    if (selectedIds.isNotEmpty()) {
        shakeAnimation(offsetX)
    }
}
