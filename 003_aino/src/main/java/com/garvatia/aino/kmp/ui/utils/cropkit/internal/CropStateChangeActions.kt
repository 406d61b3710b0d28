/*
 * Inputs to CropController.onStateChange: a new canvas size redoes the layout, a gesture
 * transforms the image, DragEnd clears the drag flags.
 */
package com.garvatia.aino.kmp.ui.utils.cropkit.internal

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

sealed interface CropStateChangeActions {
    data class CanvasSizeChanged(val size: Size) : CropStateChangeActions
    data class TransformBy(val centroid: Offset, val pan: Offset, val zoom: Float) : CropStateChangeActions
    data object DragEnd : CropStateChangeActions
}
