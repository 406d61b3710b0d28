/*
 * Shakes an animated horizontal offset as feedback, but only while at least one id is selected.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

private suspend fun shakeSelected(
    selectedIds: SnapshotStateList<Long>,
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // With no selected ids, the offset is left as it is and the function returns at once.
    if (selectedIds.isNotEmpty()) offsetX.shakeAnimation()
}
