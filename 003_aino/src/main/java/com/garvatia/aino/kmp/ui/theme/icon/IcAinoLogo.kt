/*
 * Builds the logo as a two-path vector whose fill colors come from the current LocalColorScheme,
 * so the icon follows the active theme. The getter is marked composable because it reads a
 * CompositionLocal. It wraps the built ImageVector in remember keyed on both colors, so the vector
 * is rebuilt only when either color changes. Both paths are drawn in order on a 1024 by 1024
 * viewport scaled to a 200dp default size, so the second path paints over any area it shares with
 * the first.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

val IcAinoLogo: ImageVector
    @Composable
    get() {
        // Both colors are read outside the remember block. A theme change then triggers
        // recomposition and changes the remember keys, which invalidates the cached vector.
        val lavender = LocalColorScheme.current.lavender
        val amber = LocalColorScheme.current.amber

        // remember stores the result per call site, so each composable that reads this property
        // holds its own cached instance.
        return remember(lavender, amber) {
            ImageVector.Builder(
                name = "IcAinoLogo",
                defaultWidth = 200.dp,
                defaultHeight = 200.dp,
                viewportWidth = 1024f,
                viewportHeight = 1024f
            ).apply {
                // The first path takes the amber fill. NonZero winding fills every region the
                // outline encloses.
                path(
                    fill = SolidColor(amber),
                    fillAlpha = 1.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Relative commands offset from the current point. For example,
                    // horizontalLineToRelative(194.81) from x 791.78 ends at x 986.59. The closing
                    // curveTo lands back exactly on the start point before close().
                    moveTo(791.78f, 396.4f)
                    horizontalLineToRelative(194.81f)
                    curveToRelative(-12.94f, -61.78f, -38.03f, -120.37f, -73.83f, -172.36f)
                    verticalLineTo(77.69f)
                    horizontalLineTo(753.21f)
                    curveToRelative(-42.75f, -24.3f, -89.01f, -41.8f, -137.13f, -51.89f)
                    verticalLineToRelative(194.9f)
                    curveToRelative(40.4f, 14.58f, 77.08f, 37.88f, 107.45f, 68.24f)
                    curveTo(753.9f, 319.31f, 777.2f, 356.0f, 791.78f, 396.4f)
                    close()
                }
                path(
                    fill = SolidColor(lavender),
                    fillAlpha = 1.0f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // reflectiveCurveToRelative mirrors the previous curve's second control point
                    // about the current point, so that join stays smooth. The outline ends back at
                    // (517.65, 785.94).
                    moveTo(517.65f, 785.94f)
                    curveToRelative(-68.54f, -0.03f, -134.88f, -24.24f, -187.32f, -68.37f)
                    curveToRelative(-52.45f, -44.13f, -87.64f, -105.35f, -99.39f, -172.87f)
                    curveToRelative(-11.75f, -67.53f, 0.7f, -137.04f, 35.16f, -196.28f)
                    curveToRelative(34.46f, -59.25f, 88.72f, -104.44f, 153.22f, -127.62f)
                    verticalLineTo(25.89f)
                    curveToRelative(-116.06f, 24.24f, -219.0f, 90.65f, -288.92f, 186.4f)
                    curveTo(60.48f, 308.04f, 28.54f, 426.31f, 40.78f, 544.24f)
                    curveToRelative(12.23f, 117.93f, 67.76f, 227.13f, 155.85f, 306.48f)
                    reflectiveCurveToRelative(202.47f, 123.23f, 321.03f, 123.13f)
                    curveToRelative(71.74f, 0.11f, 142.58f, -16.04f, 207.18f, -47.25f)
                    verticalLineToRelative(45.66f)
                    horizontalLineToRelative(187.86f)
                    verticalLineTo(765.44f)
                    curveToRelative(35.79f, -51.99f, 60.89f, -110.58f, 73.83f, -172.35f)
                    horizontalLineTo(791.71f)
                    curveToRelative(-20.32f, 56.42f, -57.53f, 105.2f, -106.57f, 139.71f)
                    curveTo(636.1f, 767.3f, 577.62f, 785.86f, 517.65f, 785.94f)
                    close()
                }
            }.build()
        }
    }
