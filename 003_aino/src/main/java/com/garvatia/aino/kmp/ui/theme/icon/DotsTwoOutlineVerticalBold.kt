/*
 * Supplies a two-ring vertical dots icon as a Compose ImageVector. It is built on first read from
 * one filled path and kept in a private nullable variable for later reads. The path has four
 * closed contours, an outer and an inner circle for each ring.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

public val DotsTwoOutlineVerticalBold: ImageVector
    get() {
        if (_dotsTwoOutlineVerticalBold != null) {
            return _dotsTwoOutlineVerticalBold!!
        }
        // The 256-unit viewport is drawn at 60dp by default, about 0.234dp per unit, so the
        // 24-unit ring width shows as roughly 5.6dp.
        _dotsTwoOutlineVerticalBold = Builder(name = "DotsTwoOutlineVerticalBold", defaultWidth =
                60.0.dp, defaultHeight = 60.0.dp, viewportWidth = 256.0f, viewportHeight =
                256.0f).apply {
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // This is the lower ring's outer circle, radius 32 and centred at (128,167), made
                // of four cubic arcs that start at the top and turn toward the lower left.
                moveTo(128.0f, 135.0f)
                curveTo(103.37f, 135.0f, 87.97f, 161.67f, 100.29f, 183.0f)
                curveTo(112.6f, 204.33f, 143.4f, 204.33f, 155.71f, 183.0f)
                curveTo(158.52f, 178.13f, 160.0f, 172.62f, 160.0f, 167.0f)
                curveTo(160.0f, 149.33f, 145.67f, 135.0f, 128.0f, 135.0f)
                close()
                // The radius 8 inner circle runs the opposite way from the outer one, so under the
                // NonZero fill rule their windings cancel and the centre stays empty.
                moveTo(128.0f, 175.0f)
                curveTo(121.84f, 175.0f, 117.99f, 168.33f, 121.07f, 163.0f)
                curveTo(124.15f, 157.67f, 131.85f, 157.67f, 134.93f, 163.0f)
                curveTo(135.63f, 164.22f, 136.0f, 165.6f, 136.0f, 167.0f)
                curveTo(136.0f, 171.42f, 132.42f, 175.0f, 128.0f, 175.0f)
                close()
                // The upper ring repeats the pattern around (128,87), with an outer radius of 32
                // starting from the bottom point and then an opposite-wound hole of radius 8.
                moveTo(128.0f, 119.0f)
                curveTo(152.63f, 119.0f, 168.03f, 92.33f, 155.71f, 71.0f)
                curveTo(143.4f, 49.67f, 112.6f, 49.67f, 100.29f, 71.0f)
                curveTo(97.48f, 75.86f, 96.0f, 81.38f, 96.0f, 87.0f)
                curveTo(96.0f, 104.67f, 110.33f, 119.0f, 128.0f, 119.0f)
                close()
                moveTo(128.0f, 79.0f)
                curveTo(134.16f, 79.0f, 138.01f, 85.67f, 134.93f, 91.0f)
                curveTo(131.85f, 96.33f, 124.15f, 96.33f, 121.07f, 91.0f)
                curveTo(120.37f, 89.78f, 120.0f, 88.4f, 120.0f, 87.0f)
                curveTo(120.0f, 82.58f, 123.58f, 79.0f, 128.0f, 79.0f)
                close()
            }
        }
        .build()
        return _dotsTwoOutlineVerticalBold!!
    }

private var _dotsTwoOutlineVerticalBold: ImageVector? = null
