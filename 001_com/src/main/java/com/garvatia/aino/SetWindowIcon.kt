/*
 * Puts a vector painter into the mutable state that holds the window icon and replaces any earlier
 * value.
 */
package com.garvatia.aino

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.VectorPainter

private suspend fun setWindowIcon(
    windowIconState: MutableState<Painter?>,
    windowIcon: VectorPainter,
) {
    windowIconState.value = windowIcon
}
