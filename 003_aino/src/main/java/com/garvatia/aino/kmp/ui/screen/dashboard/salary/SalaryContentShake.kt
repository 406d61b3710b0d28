/*
 * Shakes a horizontal offset animation, but only while one or more salary ids are selected.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

internal suspend fun shakeSelectedSalaries(
    selectedIds: SnapshotStateList<Long>,
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // With an empty selection the function returns at once and the offset is left unchanged.
    if (selectedIds.isNotEmpty()) {
        offsetX.shakeAnimation()
    }
}
