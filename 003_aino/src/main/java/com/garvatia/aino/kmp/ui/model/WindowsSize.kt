/*
 * Window width, height and orientation; with no arguments it describes a zero-by-zero landscape
 * window.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class WindowsSize(
    val width: Dp = 0.dp,
    val height: Dp = 0.dp,
    val screenOrientation: ScreenOrientation = ScreenOrientation.LANDSCAPE
)
