/*
 * Runs shakeAnimation on offsetX only when at least one id is selected. With nothing selected it
 * returns at once and leaves the offset untouched.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

private suspend fun invoiceShakeIfSelected(selectedIds: SnapshotStateList<Long>, offsetX: Animatable<Float,AnimationVector1D>) {
    if (selectedIds.isNotEmpty()) {
        shakeAnimation(offsetX)
    }
}
