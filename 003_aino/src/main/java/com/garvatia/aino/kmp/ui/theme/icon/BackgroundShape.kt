/*
 * Supplies an orange blob icon as a Compose ImageVector. It is built on the first read of the
 * property and kept in a private nullable variable, which later reads return without rebuilding.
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

public val BackgroundShape: ImageVector
    get() {
        if (_backgroundShape != null) {
            return _backgroundShape!!
        }
        // Path coordinates are in a 300 by 300 viewport drawn at 24dp by default, so one unit is
        // 0.08dp.
        _backgroundShape = Builder(name = "BackgroundShape", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 300.0f, viewportHeight = 300.0f).apply {
            path(fill = SolidColor(Color(0xFFFFB84D)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // Four cubic curves pass through (260,100), (170,240) and (50,150) and end back at
                // (140,50), so close() adds no straight edge.
                moveTo(140.0f, 50.0f)
                curveTo(180.0f, 20.0f, 250.0f, 50.0f, 260.0f, 100.0f)
                curveTo(270.0f, 150.0f, 230.0f, 220.0f, 170.0f, 240.0f)
                curveTo(110.0f, 260.0f, 40.0f, 210.0f, 50.0f, 150.0f)
                curveTo(60.0f, 90.0f, 100.0f, 80.0f, 140.0f, 50.0f)
                close()
            }
        }
        .build()
        return _backgroundShape!!
    }

/**
 * Stays null until the getter's first call fills it.
 */
private var _backgroundShape: ImageVector? = null
