/*
 * Plays a shake on the given offset only while some contact is selected.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

private suspend fun shakeIfSelected(
    selectedIds: SnapshotStateList<Long>,
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // The selection is read once, at call time; with no selected ids the function returns at once
    // and offsetX is left untouched.
    if (selectedIds.isNotEmpty()) {
        shakeAnimation(offsetX)
    }
}
