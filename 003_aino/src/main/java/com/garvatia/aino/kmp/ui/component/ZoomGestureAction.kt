/*
 * Forwards one gesture step (centroid, pan offset and zoom factor) to ZoomState.applyGesture.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.geometry.Offset

private suspend fun zoomGestureAction(
    state: ZoomState,
    centroid: Offset,
    pan: Offset,
    zoom: Float
) {
    state.applyGesture(centroid, pan, zoom)
}
