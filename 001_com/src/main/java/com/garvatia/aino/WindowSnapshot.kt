/*
 * Integer window geometry and placement, whose data-class equality lets repeated snapshots be
 * skipped.
 */
package com.garvatia.aino

import androidx.compose.ui.window.WindowPlacement

internal data class WindowSnapshot(
    val width: Int,
    val height: Int,
    val x: Int?,
    val y: Int?,
    val placement: WindowPlacement,
)
