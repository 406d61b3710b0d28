/*
 * Shakes an offset animation to draw attention to selected cash flows on the all tab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.kmp.ui.theme.anim.shakeAnimation

internal suspend fun shakeSelectedCashFlows(
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    offsetX: Animatable<Float, AnimationVector1D>,
) {
    // Returns without animating unless on the all tab with at least one id selected.
    if (!isAllTab || selectedIds.isEmpty()) return
    shakeAnimation(offsetX)
}
