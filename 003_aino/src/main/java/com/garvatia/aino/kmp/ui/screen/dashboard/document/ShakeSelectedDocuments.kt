/*
 * Plays the shared shake animation on offsetX, but only when at least one document is selected.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

internal suspend fun shakeSelectedDocuments(
    selectedIds: SnapshotStateList<Long>,
    offsetX: Animatable<Float, AnimationVector1D>
) {
    // An empty selection skips the animation, so offsetX is left untouched.
    if (selectedIds.isNotEmpty()) {
        offsetX.shakeAnimation()
    }
}
