/*
 * Jumps a scroll state to a float target, rounded to whole pixels.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import kotlin.math.roundToInt

private suspend fun scrollTo(scroll: ScrollState, targetY: Float) {
    scroll.scrollTo(targetY.roundToInt())
}
