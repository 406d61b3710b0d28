/*
 * Builds the same two-path logo geometry as the themed IcAinoLogo, but with fixed color literals,
 * so it can be read from non-composable code. The vector is created lazily on the first read and
 * stored in a file-private nullable variable. Every later read returns that stored instance.
 * Because the colors are not read from the theme, this icon does not change with the color scheme.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the getter first runs, and written only by that getter.
 */
private var _icAinoLogo: ImageVector? = null
val IcAinoLogoWhite: ImageVector
    get() {
        // The explicit null check followed by !! is needed because Kotlin cannot smart-cast a
        // mutable top-level var.
        if (_icAinoLogo != null) {
            return _icAinoLogo!!
        }

        // The builder name is the same string used by the themed icon.
        _icAinoLogo = ImageVector.Builder(
            name = "IcAinoLogo",
            defaultWidth = 200.dp,
            defaultHeight = 200.dp,
            viewportWidth = 1024f,
            viewportHeight = 1024f
        ).apply {
            // Hard-coded ARGB fill for the first path.
            path(
                fill = SolidColor(Color(0xFFFBBF5E)),
                fillAlpha = 1.0f,
                pathFillType = PathFillType.NonZero
            ) {
                // This path data matches the first path of IcAinoLogo command for command.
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
            // The second path also uses a fixed ARGB fill. It is drawn after the first path, so it
            // sits on top of it.
            path(
                fill = SolidColor(Color(0xffffffff)),
                fillAlpha = 1.0f,
                pathFillType = PathFillType.NonZero
            ) {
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

        // The value cannot be null here because it was assigned just above.
        return _icAinoLogo!!
    }
