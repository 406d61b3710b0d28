/*
 * Bundles the animation specs a stacked snackbar uses for stack padding and scale, entering,
 * exiting, swiping out and snapping back, along with fade-in and fade-out lengths. Each enum entry
 * fixes all eight values when it is constructed, so a caller picks a whole preset instead of
 * tuning specs one by one. The two presets share the same exit, swipe-out and fade values. They
 * differ in whether stacking, entry and snap-back run as springs or as fixed-length tweens.
 */
package com.garvatia.aino.kmp.ui.component.snackbar

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.ENTER_FADE_DURATION
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.EXIT_ANIMATION_DURATION
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.EXIT_FADE_DURATION
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.SLIDE_ENTER_ANIMATION_DURATION
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.SNAP_BACK_ANIMATION_DURATION
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.STACK_TWEEN_ANIMATION_DURATION
import com.garvatia.aino.kmp.ui.component.snackbar.Constant.SWIPE_EXIT_ANIMATION_DURATION

/**
 * Animation presets for stacked snackbars.
 */
@Stable
enum class StackedSnackbarAnimation(
    val paddingAnimationSpec: FiniteAnimationSpec<Dp>,
    val scaleAnimationSpec: FiniteAnimationSpec<Float>,
    val enterAnimationSpec: FiniteAnimationSpec<IntOffset>,
    val exitAnimationSpec: FiniteAnimationSpec<IntOffset>,
    val swipeOutAnimationSpec: FiniteAnimationSpec<IntOffset>,
    val snapBackAnimationSpec: FiniteAnimationSpec<Float>,
    val fadeInDurationMillis: Int,
    val fadeOutDurationMillis: Int,
) {
    /**
     * Springs drive padding, scale, entry and snap-back, so these settle by physics and have no
     * fixed length. Damping ratios of 0.88 to 0.92 sit just under 1, which gives a slight
     * overshoot. The entry spring uses IntOffset.VisibilityThreshold, so it ends once it is within
     * a pixel of its target. Exit (180 ms) and swipe-out (150 ms) stay as FastOutLinearInEasing
     * tweens that accelerate away.
     */
    Bounce(
        paddingAnimationSpec = spring(dampingRatio = 0.9f, stiffness = 720f),
        scaleAnimationSpec = spring(dampingRatio = 0.92f, stiffness = 760f),
        enterAnimationSpec = spring(
            dampingRatio = 0.92f,
            stiffness = 920f,
            visibilityThreshold = IntOffset.VisibilityThreshold,
        ),
        exitAnimationSpec = tween(
            durationMillis = EXIT_ANIMATION_DURATION,
            easing = FastOutLinearInEasing,
        ),
        swipeOutAnimationSpec = tween(
            durationMillis = SWIPE_EXIT_ANIMATION_DURATION,
            easing = FastOutLinearInEasing,
        ),
        snapBackAnimationSpec = spring(dampingRatio = 0.88f, stiffness = 900f),
        fadeInDurationMillis = ENTER_FADE_DURATION,
        fadeOutDurationMillis = EXIT_FADE_DURATION,
    ),
    /**
     * Every spec here is a tween, so each motion has a fixed length. Stack padding and scale take
     * 180 ms, entry takes 220 ms with LinearOutSlowInEasing, and snap-back takes 180 ms. Exit and
     * swipe-out match Bounce.
     */
    Slide(
        paddingAnimationSpec = tween(
            durationMillis = STACK_TWEEN_ANIMATION_DURATION,
            easing = FastOutSlowInEasing,
        ),
        scaleAnimationSpec = tween(
            durationMillis = STACK_TWEEN_ANIMATION_DURATION,
            easing = FastOutSlowInEasing,
        ),
        enterAnimationSpec = tween(
            durationMillis = SLIDE_ENTER_ANIMATION_DURATION,
            easing = LinearOutSlowInEasing,
        ),
        exitAnimationSpec = tween(
            durationMillis = EXIT_ANIMATION_DURATION,
            easing = FastOutLinearInEasing,
        ),
        swipeOutAnimationSpec = tween(
            durationMillis = SWIPE_EXIT_ANIMATION_DURATION,
            easing = FastOutLinearInEasing,
        ),
        snapBackAnimationSpec = tween(
            durationMillis = SNAP_BACK_ANIMATION_DURATION,
            easing = FastOutSlowInEasing,
        ),
        fadeInDurationMillis = ENTER_FADE_DURATION,
        fadeOutDurationMillis = EXIT_FADE_DURATION,
    ),
}
