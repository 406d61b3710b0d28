package com.garvatia.aino.kmp.ui.theme.anim

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.keyframes

/** Shakes the offset left and right a few times and brings it back to zero; suspends until done. */
suspend fun Animatable<Float, AnimationVector1D>.shakeAnimation() {
    animateTo(
        targetValue = 0f,
        animationSpec = keyframes {
            durationMillis = 400
            -20f at 50
            20f at 100
            -15f at 150
            15f at 200
            -8f at 250
            8f at 300
            0f at 400
        }
    )
}

@JvmName("shakeAnimationOf")
suspend fun shakeAnimation(offsetX: Animatable<Float, AnimationVector1D>) = offsetX.shakeAnimation()
