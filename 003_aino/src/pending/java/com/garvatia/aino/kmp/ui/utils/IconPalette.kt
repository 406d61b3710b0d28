package com.garvatia.aino.kmp.ui.utils

import androidx.compose.ui.graphics.Color

/**
 * As a data class, two palettes are equal when both colours match.
 */
data class IconPalette(
    val containerColor: Color,
    val contentColor: Color,
)
