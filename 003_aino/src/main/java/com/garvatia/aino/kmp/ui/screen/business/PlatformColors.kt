/*
 * Pairs a container color with the color drawn on top of it.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.ui.graphics.Color

internal data class PlatformColors(
    val containerColor: Color,
    val onContainerColor: Color,
)
