/*
 * Builds a vector icon in a 36-by-36 viewport from six filled paths, each drawn over the ones
 * before it. These are a translucent white backdrop, an orange disc with a darker crescent, a dark
 * ring around the disc, a bent dark band starting in the ring and a short dark bar jutting off
 * that band. The icon is built the first time the property is read and then kept in the private
 * backing field.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

// Built once on first access and cached afterwards
private var _IcForget: ImageVector? = null

/**
 * The getter reads and writes the backing field with no locking, so every later read returns the
 * same instance.
 */
val IcForget: ImageVector
    get() {
        if (_IcForget != null) {
            return _IcForget!!
        }
        // The 200.dp default size spread over a 36-unit viewport gives about 5.56 dp per path
        // unit.
        _IcForget = ImageVector.Builder(
            name = "IcForget",
            defaultWidth = 200.dp,
            defaultHeight = 200.dp,
            viewportWidth = 36f,
            viewportHeight = 36f
        ).apply {
            // The alpha byte 0x60 (96 of 255) makes this backdrop roughly 38% opaque white.
            path(
                fill = SolidColor(Color(0x60FFFFFF)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // A path's first relative move is measured from the origin, so this starts at
                // (1.003, 14.311). The reflective curves that follow mirror the previous control
                // point.
                moveToRelative(1.003f, 14.311f)
                curveToRelative(3.253f, 6.104f, 2.324f, 11.981f, 3.891f, 14.923f)
                reflectiveCurveToRelative(6.551f, 8.218f, 20.083f, 1.008f)
                reflectiveCurveToRelative(11.09f, -16.579f, 9.365f, -19.815f)
                curveToRelative(-8.072f, -15.151f, -39.1f, -6.927f, -33.339f, 3.884f)
                close()
            }

            path(
                fill = SolidColor(Color(0xFFFFC05C)),
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // This moves to the disc centre and then left by the radius to (6.75, 12.5). Two
                // half-circle arcs then go to (18.25, 12.5) and back. One arc cannot draw the
                // whole circle, because its start and end points would be the same.
                moveTo(12.5f, 12.5f)
                moveToRelative(-5.75f, 0f)
                arcToRelative(5.75f, 5.75f, 0f, isMoreThanHalf = true, isPositiveArc = true, 11.5f, 0f)
                arcToRelative(5.75f, 5.75f, 0f, isMoreThanHalf = true, isPositiveArc = true, -11.5f, 0f)
            }

            path(
                fill = SolidColor(Color(0xFFFBA51E)),
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Starts at (9, 12.5) and runs up to the disc top (12.5, 6.75), around the left
                // edge to (12.5, 18.25) and back. This gives a darker crescent over the left side
                // of the 5.75-radius disc.
                moveToRelative(9f, 12.5f)
                curveToRelative(0f, -2.79f, 1.988f, -5.115f, 4.625f, -5.638f)
                curveToRelative(-0.364f, -0.073f, -0.74f, -0.112f, -1.125f, -0.112f)
                curveToRelative(-3.176f, 0f, -5.75f, 2.574f, -5.75f, 5.75f)
                reflectiveCurveToRelative(2.574f, 5.75f, 5.75f, 5.75f)
                curveToRelative(0.385f, 0f, 0.761f, -0.039f, 1.125f, -0.112f)
                curveToRelative(-2.637f, -0.523f, -4.625f, -2.848f, -4.625f, -5.638f)
                close()
            }

            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The outer circle has radius 6.5 and runs bottom, left, top, right. The inner
                // circle added below has radius 5 and runs top, left, bottom, right, the opposite
                // direction. With NonZero fill their windings cancel inside the radius-5 circle,
                // leaving a 1.5-wide ring.
                moveToRelative(12.5f, 19f)
                curveToRelative(-3.584f, 0f, -6.5f, -2.916f, -6.5f, -6.5f)
                reflectiveCurveToRelative(2.916f, -6.5f, 6.5f, -6.5f)
                reflectiveCurveToRelative(6.5f, 2.916f, 6.5f, 6.5f)
                reflectiveCurveToRelative(-2.916f, 6.5f, -6.5f, 6.5f)
                close()
                moveTo(12.5f, 7.5f)
                curveToRelative(-2.757f, 0f, -5.0f, 2.243f, -5.0f, 5.0f)
                reflectiveCurveToRelative(2.243f, 5.0f, 5.0f, 5.0f)
                reflectiveCurveToRelative(5.0f, -2.243f, 5.0f, -5.0f)
                reflectiveCurveToRelative(-2.243f, -5.0f, -5.0f, -5.0f)
                close()
            }

            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The traced corners are (22.22, 28.72), (16.213, 17.272), (17.274, 16.211) and
                // (25.117, 24.055). This makes a band about 1.5 units wide. It starts inside the
                // ring, about 6 units from the disc centre, and turns back through the two rounded
                // corners.
                moveToRelative(23.28f, 29.78f)
                lineToRelative(-1.06f, -1.06f)
                lineToRelative(1.836f, -1.836f)
                curveToRelative(0.487f, -0.487f, 0.487f, -1.28f, 0.0f, -1.768f)
                lineToRelative(-7.843f, -7.844f)
                lineToRelative(1.061f, -1.061f)
                lineToRelative(7.843f, 7.844f)
                curveToRelative(1.072f, 1.072f, 1.072f, 2.816f, 0.0f, 3.889f)
                close()
            }

            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // The two points with equal x and y, (21.4645, 21.4698) and (22.525, 22.5303), lie
                // inside the diagonal band. So this 1.5-wide bar sticks out from the band at a
                // right angle.
                moveToRelative(18.2151f, 24.7192f)
                lineToRelative(3.2494f, -3.2494f)
                lineToRelative(1.0605f, 1.0605f)
                lineToRelative(-3.2494f, 3.2494f)
                close()
            }
        }.build()

        // The double-bang is safe to reach here, because the field was assigned just above.
        return _IcForget!!
    }
