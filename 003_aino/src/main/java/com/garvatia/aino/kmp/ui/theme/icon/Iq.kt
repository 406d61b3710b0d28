/*
 * Builds a vector image on a 640 by 480 viewport and caches it after the first read. The image has
 * three full-width horizontal bands, each 160 units tall, and green shapes drawn over the middle
 * band. The getter builds the image once, stores it in the private `_iq` field, and returns that
 * same instance on every later read. A tooling-only preview shows the image inside a padded box.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * The getter is lazy: the first read runs the builder and stores the result in `_iq`, and later
 * reads skip the build and return the stored instance.
 */
public val Iq: ImageVector
    get() {
        // `_iq` is null only before the first build, so this branch is taken on every read after
        // the first.
        if (_iq != null) {
            return _iq!!
        }
        // A 100 by 75 dp default size keeps the viewport's 4:3 ratio, so one viewport unit renders
        // as 100/640 = 0.15625 dp.
        _iq = ImageVector.Builder(
            name = "Iq",
            defaultWidth = 100.dp,
            defaultHeight = 75.dp,
            viewportWidth = 640f,
            viewportHeight = 480f,
        ).apply {
            // Paths paint in declaration order, so the green paths declared later are drawn on top
            // of this white band. The three bands do not overlap, so their order among themselves
            // does not matter.
            path(
                fill = SolidColor(Color(0xFFFFFFFF)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                // Traced: start at (0,160), go right 640 to (640,160), go down 160 to (640,320),
                // then go absolute to x=0 at (0,320), and close. That gives the rectangle from
                // y=160 to y=320.
                moveTo(0f, 160f)
                horizontalLineToRelative(640f)
                verticalLineToRelative(160f)
                horizontalLineTo(0f)
                close()
            }
            // Top band from y=0 to y=160, built with the same four steps as the white band.
            path(
                fill = SolidColor(Color(0xFFCE1126)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(0f, 0f)
                horizontalLineToRelative(640f)
                verticalLineToRelative(160f)
                horizontalLineTo(0f)
                close()
            }
            // Bottom band from y=320 to y=480, filling the height left below the other two bands.
            path(
                fill = SolidColor(Color(0xFF000001)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(0f, 320f)
                horizontalLineToRelative(640f)
                verticalLineToRelative(160f)
                horizontalLineTo(0f)
                close()
            }
            // One path holds several subpaths that share one fill. Each relative command is
            // measured from the end of the previous command.
            path(
                fill = SolidColor(Color(0xFF007A3D)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                // This is the path's first command, so the current point is (0,0) and the relative
                // move lands at absolute (390.92,210.62).
                moveToRelative(390.92f, 210.62f)
                lineToRelative(-2.45f, -1.75f)
                quadToRelative(-1.05f, -1.23f, 2.1f, -0.35f)
                quadToRelative(5.78f, 1.75f, 9.28f, -1.4f)
                lineToRelative(2.28f, -1.93f)
                lineToRelative(2.63f, 1.23f)
                quadToRelative(2.63f, 1.4f, 3.5f, 1.23f)
                curveToRelative(1.23f, -0.35f, 3.68f, -3.5f, 3.5f, -4.55f)
                curveToRelative(0.0f, -1.23f, 1.05f, -0.88f, 1.75f, 0.53f)
                curveToRelative(1.05f, 2.8f, -0.53f, 6.13f, -3.5f, 6.83f)
                quadToRelative(-1.75f, 0.53f, -4.55f, -0.53f)
                curveToRelative(-2.45f, -0.88f, -2.98f, -0.88f, -4.2f, 0.0f)
                arcToRelative(8.76f, 8.76f, 0.0f, false, true, -10.34f, 0.7f)
                // No close comes before this move, so the new subpath starts where the arc ended,
                // not at the subpath's start. The fill treats the open subpath as closed.
                moveToRelative(10.16f, -9.28f)
                arcToRelative(14.01f, 14.01f, 0.0f, false, true, -1.75f, -7.01f)
                quadToRelative(0.18f, -1.58f, 1.4f, -1.05f)
                curveToRelative(1.75f, 0.53f, 2.1f, 1.75f, 1.75f, 5.26f)
                quadToRelative(0.0f, 4.73f, -1.4f, 2.8f)
                moveToRelative(-118.42f, -3.33f)
                curveToRelative(-0.18f, 2.28f, 4.2f, 8.06f, 6.13f, 9.11f)
                curveToRelative(-1.4f, 0.53f, -2.98f, 0.35f, -4.2f, 0.88f)
                curveToRelative(-7.01f, 7.01f, -32.23f, 31.53f, -36.79f, 37.49f)
                curveToRelative(13.66f, 0.35f, 28.73f, -0.18f, 41.52f, -0.7f)
                curveToRelative(0.0f, -9.28f, 8.76f, -9.81f, 14.72f, -13.14f)
                curveToRelative(2.98f, 4.73f, 10.51f, 4.38f, 11.56f, 11.56f)
                lineToRelative(0.0f, 30.83f)
                // This absolute line snaps back to a fixed point, so any drift from the relative
                // steps before it does not carry forward.
                lineTo(199.09f, 274.03f)
                arcToRelative(16.99f, 16.99f, 0.0f, false, true, -21.55f, 13.14f)
                curveToRelative(3.5f, -3.5f, 9.46f, -4.91f, 11.56f, -9.99f)
                curveToRelative(1.75f, -11.21f, -3.5f, -18.04f, -7.01f, -24.53f)
                arcToRelative(42.04f, 42.04f, 0.0f, false, false, 12.26f, -6.31f)
                curveToRelative(-4.03f, 12.26f, 10.86f, 11.04f, 21.72f, 10.69f)
                curveToRelative(0.35f, -4.2f, 0.18f, -9.11f, -2.98f, -9.81f)
                curveToRelative(4.03f, -1.58f, 4.73f, -2.1f, 11.56f, -7.71f)
                lineToRelative(0.0f, 16.82f)
                lineToRelative(80.76f, -0.18f)
                curveToRelative(0.0f, -5.26f, 1.4f, -13.84f, -2.8f, -13.84f)
                curveToRelative(-3.85f, 0.0f, 0.0f, 10.86f, -3.15f, 10.86f)
                lineToRelative(-62.54f, 0.0f)
                lineToRelative(0.0f, -10.51f)
                curveToRelative(2.63f, -2.8f, 2.28f, -2.63f, 20.32f, -20.67f)
                curveToRelative(1.75f, -1.75f, 14.54f, -13.31f, 25.58f, -24.0f)
                // Close draws back to (272.66,198.01), where the moveToRelative before the curves
                // placed the start of this subpath.
                close()
                // An absolute move starts a subpath that does not depend on where the previous one
                // ended.
                moveTo(438.74f, 197.48f)
                curveToRelative(4.38f, 2.45f, 7.88f, 5.61f, 13.14f, 7.01f)
                curveToRelative(-0.53f, 2.28f, -2.63f, 3.15f, -3.15f, 5.43f)
                lineToRelative(0.0f, 47.3f)
                curveToRelative(5.96f, 1.23f, 7.36f, -2.28f, 10.16f, -4.03f)
                curveToRelative(0.7f, 7.53f, 5.61f, 14.89f, 5.26f, 21.02f)
                lineToRelative(-25.4f, 0.0f)
                close()
                moveTo(404.76f, 222.88f)
                // The previous command is a move, not a curve, so there is no control point to
                // reflect. The first control point therefore equals the current point.
                reflectiveCurveToRelative(9.28f, -7.88f, 9.28f, -8.23f)
                lineTo(414.04f, 255.81f)
                lineToRelative(6.66f, 0.0f)
                lineToRelative(-0.18f, -46.07f)
                curveToRelative(2.63f, -2.8f, 8.06f, -6.66f, 9.28f, -9.46f)
                lineToRelative(0.0f, 73.58f)
                lineToRelative(-58.51f, 0.0f)
                curveToRelative(-0.88f, -15.24f, -1.05f, -31.01f, 16.82f, -27.68f)
                lineTo(388.11f, 240.05f)
                curveToRelative(-0.53f, -1.05f, -1.58f, 0.18f, -1.75f, -1.23f)
                curveToRelative(2.8f, -2.8f, 3.68f, -3.5f, 11.39f, -10.16f)
                lineToRelative(0.18f, 27.15f)
                lineToRelative(6.83f, 0.0f)
                close()
                // This last subpath is left open. The fill still closes it implicitly.
                moveTo(382.68f, 255.46f)
                curveToRelative(1.23f, 1.75f, 5.61f, 1.75f, 5.26f, -1.4f)
                curveToRelative(-0.53f, -2.63f, -6.13f, -1.75f, -5.26f, 1.4f)
            }
            // Parameters left out take the builder's defaults, so only the fill is set here.
            path(
                fill = SolidColor(Color(0xFF007A3D)),
            ) {
                // Draws a circle around the centre (213.11,282.79): first step left by the radius
                // to (209.61,282.79), then draw two half-arcs across and back.
                moveTo(213.11f, 282.79f)
                moveToRelative(-3.5f, 0f)
                // The chord of 7.01 is slightly longer than the diameter 2 × 3.5 = 7.0. The arc
                // radius is scaled up just enough to span it.
                arcToRelative(3.5f, 3.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, 7.01f, 0f)
                arcToRelative(3.5f, 3.5f, 0f, isMoreThanHalf = true, isPositiveArc = true, -7.01f, 0f)
            }
            // A separate path with the same fill. It gives the same visible result as one more
            // subpath in the path above.
            path(
                fill = SolidColor(Color(0xFF007A3D)),
            ) {
                moveTo(323.47f, 197.65f)
                curveToRelative(4.38f, 2.28f, 7.88f, 5.61f, 13.31f, 7.01f)
                curveToRelative(-0.7f, 2.1f, -2.63f, 2.98f, -3.15f, 5.26f)
                lineToRelative(0.0f, 47.3f)
                curveToRelative(5.96f, 1.23f, 7.18f, -2.1f, 9.99f, -4.03f)
                curveToRelative(0.88f, 7.53f, 5.61f, 15.07f, 5.43f, 21.02f)
                // An absolute line back to x=323.47, the starting x, squares off the bottom edge
                // before closing.
                lineTo(323.47f, 274.21f)
                close()
            }
        }.build()

        // `_iq` was assigned just above, so the non-null assertion holds here.
        return _iq!!
    }

/**
 * This file-level backing field stays null until the getter's first build. Being private, it can
 * only be read or written in this file.
 */
private var _iq: ImageVector? = null

/**
 * This composable renders only in the IDE preview. Being private, nothing in the program can call
 * it.
 */
@Preview
@Composable
private fun Preview() {
    // The 12 dp padding surrounds the image's 100 by 75 dp default size.
    Box(Modifier.padding(12.dp)) {
        // A null content description marks the image as decorative for accessibility services.
        Image(imageVector = Iq, contentDescription = null)
    }
}
