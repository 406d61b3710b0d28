/*
 * Pairs a container color with a content color for drawing a calculator key.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.graphics.Color

private data class CalculatorKeyColors(
    val container: Color,
    val content: Color
)
