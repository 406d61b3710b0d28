/*
 * Plays exactly one full turn of a rotation animation.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun rotateOnce(rotation: Animatable<Float, AnimationVector1D>) {
    // Stopping and snapping to 0 makes repeated calls restart from zero rather than mid-turn. The
    // 360-degree linear turn over 300 ms keeps a constant speed.
    rotation.stop()
    rotation.snapTo(0f)
    rotation.animateTo(
        targetValue = 360f,
        animationSpec = tween(300, easing = LinearEasing)
    )
}
