/*
 * Collects the fixed sizes, stacking steps, offsets and timings of the stacked snackbar in one
 * object; StackedSnackbarAnimation imports its durations from here.
 */
package com.garvatia.aino.kmp.ui.component.snackbar

object Constant {
    const val MAX_SNACKBAR_WIDTH = 520
    const val CARD_CORNER_RADIUS = 22
    const val HOST_HORIZONTAL_PADDING = 16
    const val HOST_BOTTOM_PADDING = 20
    const val STACK_PADDING_INCREMENT = 14
    const val STACK_SCALE_DECREMENT = 0.045f
    const val STACK_ALPHA_DECREMENT = 0.08f
    const val ENTER_Y_OFFSET = 72
    const val EXIT_Y_OFFSET = 120
    const val SWIPE_EXIT_X = 960
    const val SWIPE_DISMISS_THRESHOLD_DP = 120

    // Animation timings
    const val STACK_TWEEN_ANIMATION_DURATION = 180
    /**
     * Only the Slide preset reads this, since Bounce enters with a spring instead.
     */
    const val SLIDE_ENTER_ANIMATION_DURATION = 220
    const val SNAP_BACK_ANIMATION_DURATION = 180
    /**
     * Both presets use this, as well as the swipe and fade durations below.
     */
    const val EXIT_ANIMATION_DURATION = 180
    const val SWIPE_EXIT_ANIMATION_DURATION = 150
    const val ENTER_FADE_DURATION = 120
    const val EXIT_FADE_DURATION = 90

    const val SHORT_DURATION_MILLIS = 2400L
    const val LONG_DURATION_MILLIS = 3600L
}
