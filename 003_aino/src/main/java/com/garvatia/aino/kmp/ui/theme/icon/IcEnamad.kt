/*
 * Builds a 24 by 24 dp vector icon the first time IcEnamad is read and keeps it in a private
 * nullable top-level variable, so later reads return that same ImageVector without rebuilding it.
 * The drawing is one black-filled path made of two closed subpaths: a large curved outline that
 * starts and ends at the left edge, and a small four-sided shape with rounded corners near the
 * right edge.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The getter does the caching itself: it checks the backing variable, builds and stores the vector
 * only when it is null, then returns the stored value.
 */
val IcEnamad: ImageVector
    get() {
        // A non-null backing value means the vector was already built, so it is returned at once.
        if (_icEnamad != null) {
            return _icEnamad!!
        }
        // The viewport matches the default size, so one path unit is one dp; for example, the
        // point (20.95, 12.076) is drawn 20.95 dp from the left and 12.076 dp from the top at
        // default size.
        _icEnamad = ImageVector.Builder(
            name = "IcEnamad",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Stroke is null, so the stroke alpha, width, cap, join and miter values have no
            // visible effect; only the black NonZero fill is drawn.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4f,
                pathFillType = NonZero,
            ) {
                // The relative commands that follow are offsets from the current point, so each
                // one depends on where the previous command ended.
                moveTo(0f, 20.766f)
                // A 42.59-unit radius makes this arc almost straight; it ends at (7.814, 16.122).
                arcToRelative(
                    42.59f,
                    42.59f,
                    0f,
                    false,
                    true,
                    7.814f,
                    -4.644f,
                )
                curveToRelative(
                    4.267f,
                    -1.892f,
                    8.33f,
                    -4.988f,
                    8.33f,
                    -9.083f,
                )
                // The first control point of a reflective curve mirrors the previous curve's
                // second control point through the current point, which keeps the join smooth.
                reflectiveCurveToRelative(-1.688f, -4.611f, -2.687f, -4.611f)
                curveToRelative(
                    -1.376f,
                    0f,
                    -5.373f,
                    1.638f,
                    -6.643f,
                    8.567f,
                )
                curveToRelative(
                    -1.27f,
                    6.929f,
                    1.548f,
                    10.418f,
                    3.924f,
                    10.557f,
                )
                curveToRelative(
                    2.375f,
                    0.14f,
                    3.333f,
                    -0.401f,
                    4.815f,
                    -3.497f,
                )
                curveToRelative(
                    1.401f,
                    -1.048f,
                    2.589f,
                    -1.343f,
                    2.908f,
                    -2.85f,
                )
                arcToRelative(
                    0.696f,
                    0.696f,
                    0f,
                    false,
                    false,
                    -0.622f,
                    -0.82f,
                )
                lineToRelative(-0.64f, -0.081f)
                arcToRelative(
                    2.015f,
                    2.015f,
                    0f,
                    false,
                    true,
                    1.377f,
                    -0.967f,
                )
                curveToRelative(
                    0.925f,
                    -0.139f,
                    1.548f,
                    -1.752f,
                    1.548f,
                    -1.752f,
                )
                reflectiveCurveToRelative(-3.276f, 0.647f, -5.234f, 5.332f)
                curveToRelative(
                    -1.957f,
                    4.685f,
                    -5.733f,
                    2.408f,
                    -6.053f,
                    0.516f,
                )
                arcToRelative(
                    16.282f,
                    16.282f,
                    0f,
                    false,
                    true,
                    1.557f,
                    -11.254f,
                )
                curveToRelative(
                    2.154f,
                    -3.751f,
                    6.61f,
                    -0.819f,
                    2.154f,
                    4.472f,
                )
                // This absolute curve ends exactly at the start point (0, 20.766), so close() adds
                // no visible segment.
                curveTo(8.19f, 14.991f, 0.377f, 16.605f, 0f, 20.766f)
                close()
                // The second subpath alternates short lines with arcs of about 0.5 to 0.55 units
                // that round the corners.
                moveTo(20.95f, 12.076f)
                // Worked trace: this line ends at (21.77, 13.444), and the arc after it ends at
                // (22.589, 13.567).
                lineToRelative(0.82f, 1.368f)
                arcToRelative(
                    0.532f,
                    0.532f,
                    0f,
                    false,
                    false,
                    0.819f,
                    0.123f,
                )
                lineToRelative(1.237f, -1.09f)
                arcToRelative(
                    0.549f,
                    0.549f,
                    0f,
                    false,
                    false,
                    0.098f,
                    -0.68f,
                )
                lineToRelative(-0.819f, -1.343f)
                arcToRelative(
                    0.532f,
                    0.532f,
                    0f,
                    false,
                    false,
                    -0.82f,
                    -0.122f,
                )
                lineToRelative(-1.236f, 1.105f)
                arcToRelative(
                    0.54f,
                    0.54f,
                    0f,
                    false,
                    false,
                    -0.098f,
                    0.64f,
                )
                // Adding up the offsets brings the last arc to about (20.951, 12.077), so close()
                // joins back to (20.95, 12.076) with an almost zero-length segment.
                close()
            }
        }.build()

        // The value is non-null here because it was assigned just above.
        return _icEnamad!!
    }

/**
 * This nullable backing variable holds the cached icon and stays null until the first read of
 * IcEnamad; the suppression silences the lint warning about its underscore name.
 */
@Suppress("ObjectPropertyName")
private var _icEnamad: ImageVector? = null
