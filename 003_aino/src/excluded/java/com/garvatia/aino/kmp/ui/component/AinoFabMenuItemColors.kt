/*
 * Holds the container and content colors for one menu item.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.Color

private data class AinoFabMenuItemColors(
    val containerColor: Color,
    val contentColor: Color,
)
