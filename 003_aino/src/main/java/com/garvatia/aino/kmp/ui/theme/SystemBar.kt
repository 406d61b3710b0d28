/*
 * Builds a two-color linear gradient brush for system bar backgrounds, running top to bottom or,
 * when not vertical, left to right with the color order swapped for right-to-left layouts.
 */
package com.garvatia.aino.kmp.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.LayoutDirection

/**
 * The default layoutDirection is Rtl, so a horizontal call that omits it puts colorEnd on the
 * left. The infinite end offset stretches the gradient over the whole drawn area. With all
 * defaults, both colors are white, giving a flat fill.
 */
fun systemBarColor(
    colorStart: Color = Color.White,
    colorEnd: Color = Color.White,
    vertical: Boolean = true,
    layoutDirection: LayoutDirection = LayoutDirection.Rtl
) =
    if (vertical) Brush.linearGradient(
        listOf(
            colorStart,
            colorEnd
        ),
        start = Offset(0f, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY),
    )
    else Brush.linearGradient(
        if (layoutDirection == LayoutDirection.Rtl)
            listOf(colorEnd, colorStart)
        else listOf(
            colorStart, colorEnd
        ),
        start = Offset(0f, 0f),
        end = Offset(Float.POSITIVE_INFINITY, 0f),
    )
