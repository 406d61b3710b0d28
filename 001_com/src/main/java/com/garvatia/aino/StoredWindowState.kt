/*
 * Groups a window's dp size, its position, which may be null, and its placement.
 */
package com.garvatia.aino

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPlacement

internal data class StoredWindowState(
    val size: DpSize,
    val position: DpOffset?,
    val placement: WindowPlacement,
)
