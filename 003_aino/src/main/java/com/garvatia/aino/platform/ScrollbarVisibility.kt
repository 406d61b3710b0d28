/*
 * Fades a scrollbar in while it is scrolling, hovered or dragged, and fades it out after a pause.
 * Hover and drag states come from the interaction source and are combined with the scroll flag
 * into one activity value. A launched effect holds a keep-visible flag for 800 ms after activity
 * ends. The target opacity is then animated and applied as layer alpha.
 */
package com.garvatia.aino.platform

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.delay

@Composable
fun Modifier.autoHideScrollbar(
    isScrollInProgress: Boolean,
    interactionSource: MutableInteractionSource,
): Modifier {
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isDragged by interactionSource.collectIsDraggedAsState()
    val isActive = isScrollInProgress || isHovered || isDragged
    // Keyed on interactionSource, so passing a different source resets the flag to false.
    var keepVisible by remember(interactionSource) { mutableStateOf(false) }

    // Keep the scrollbar shown for a short while after activity stops.
    LaunchedEffect(isActive, interactionSource) {
        if (isActive) {
            keepVisible = true
        } else {
            // If activity resumes within 800 ms, the effect restarts and cancels this delay, so
            // the flag is never cleared while active.
            delay(800)
            keepVisible = false
        }
    }

    // Example: activity stops at 0 ms, alpha stays 1 until 800 ms, then reaches 0 at about 950 ms.
    val opacity by animateFloatAsState(
        targetValue = if (isActive || keepVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 150),
        label = "Scrollbar visibility",
    )

    return graphicsLayer { alpha = opacity }
}
