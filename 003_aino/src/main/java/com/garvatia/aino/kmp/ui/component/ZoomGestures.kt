/*
 * Tracks one pointer gesture from the first touch until all pointers lift. Each event's zoom, pan
 * and centroid are sent to ZoomState as an asynchronous update, and the state settles to its
 * bounds at the end. Events are consumed only during a pinch or when the state can pan.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.zoomGestures(
    state: ZoomState,
    scope: CoroutineScope,
) {
    // Passing requireUnconsumed = false lets the gesture start even when another handler has
    // already consumed the down event.
    awaitFirstDown(requireUnconsumed = false)

    do {
        val event = awaitPointerEvent(PointerEventPass.Main)
        val pressedCount = event.changes.count { it.pressed }
        val zoom = event.calculateZoom()
        val pan = event.calculatePan()
        // Either two or more pressed pointers, or a zoom ratio that differs from 1 by more than
        // 0.001, counts as a pinch.
        val hasPinch = pressedCount > 1 || abs(zoom - 1f) > 0.001f
        val shouldConsume = pressedCount > 0 && (hasPinch || state.canPan())
        if (shouldConsume) {
            val centroid = event.calculateCentroid(useCurrent = true)
            val appliedPan = if (state.canPan() || hasPinch) pan else Offset.Zero
            // Updates run in launched coroutines, so they may finish after later events have been
            // read.
            scope.launch {
                state.applyGesture(
                    centroid = centroid,
                    pan = appliedPan,
                    zoomChange = zoom,
                )
            }
            event.changes.forEach {
                if (it.pressed) it.consume()
            }
        }

    } while (event.changes.any { it.pressed })
    scope.launch {
        state.settleToBounds()
    }

}
