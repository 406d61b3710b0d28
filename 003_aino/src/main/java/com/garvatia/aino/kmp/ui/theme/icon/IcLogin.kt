/*
 * Builds a login-style icon as one ImageVector made of filled paths on a 36-unit viewport, and
 * caches it in a private file-level variable on first read. The paths paint in order, so each
 * later one covers the earlier ones where they overlap. The layers run from a translucent
 * backdrop, to a light panel, to a yellow slab with darker shading, and end with dark outlines and
 * a right-pointing arrow. Every later read of IcLogin returns the same cached instance.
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
 * Holds the built vector. It stays null until IcLogin is first read and is never reset in this
 * file.
 */
private var _icLogin: ImageVector? = null

public val IcLogin: ImageVector
    get() {
        // Once the cache is filled, the getter returns at once and skips the whole builder below.
        if (_icLogin != null) {
            return _icLogin!!
        }
        // The 36-unit viewport is scaled onto a 200dp default size, so one path unit draws at
        // about 5.56dp.
        _icLogin = ImageVector.Builder(
            name = "IcLogin",
            defaultWidth = 200.0.dp,
            defaultHeight = 200.0.dp,
            viewportWidth = 36.0f,
            viewportHeight = 36.0f,
        ).apply {
            // This is the backdrop blob. Its colour has alpha 0x60, which is 96/255 or about 38%
            // opacity, and because it is emitted first every other layer paints over it.
            path(
                fill = SolidColor(Color(0x60FFFFFF)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                // This is the first command of a fresh path, so the relative move is measured from
                // the origin and lands at absolute (27.417, 3.914).
                moveToRelative(27.417f, 3.914f)
                curveToRelative(-6.915f, 0.129f, -11.732f, -3.365f, -15.064f, -3.302f)
                // A reflective curve mirrors the previous curve's second control point, so the
                // joins between these segments have no visible kink.
                reflectiveCurveToRelative(-10.296f, 2.109f, -10.009f, 17.44f)
                reflectiveCurveToRelative(9.744f, 17.404f, 13.41f, 17.336f)
                curveToRelative(17.163f, -0.321f, 23.911f, -31.703f, 11.663f, -31.474f)
                close()
            }
            // This is the light panel. It runs from (28, 6.75) left to x=16.75, turns a radius-2
            // corner down to x=14.75, falls 1.5+12.5+1.5=15.5 units to y=24.25, then turns a
            // corner back to x=28.
            path(
                fill = SolidColor(Color(0xFFF3F3F1)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveToRelative(28.0f, 6.75f)
                horizontalLineToRelative(-11.25f)
                curveToRelative(-1.105f, 0.0f, -2.0f, 0.895f, -2.0f, 2.0f)
                verticalLineToRelative(1.5f)
                verticalLineToRelative(12.5f)
                verticalLineToRelative(1.5f)
                curveToRelative(0.0f, 1.105f, 0.895f, 2.0f, 2.0f, 2.0f)
                horizontalLineToRelative(4.0f)
                horizontalLineToRelative(7.25f)
                close()
            }
            // A 2.25-wide grey strip with rounded inner and outer corners. It lies over the
            // panel's left edge and shades it.
            path(
                fill = SolidColor(Color(0xFFD5DBE1)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveToRelative(17.0f, 24.25f)
                verticalLineToRelative(-1.5f)
                verticalLineToRelative(-12.5f)
                verticalLineToRelative(-1.5f)
                curveToRelative(0.0f, -1.105f, 0.895f, -2.0f, 2.0f, -2.0f)
                horizontalLineToRelative(-2.25f)
                curveToRelative(-1.105f, 0.0f, -2.0f, 0.895f, -2.0f, 2.0f)
                verticalLineToRelative(1.5f)
                verticalLineToRelative(12.5f)
                verticalLineToRelative(1.5f)
                curveToRelative(0.0f, 1.105f, 0.895f, 2.0f, 2.0f, 2.0f)
                horizontalLineToRelative(2.25f)
                curveToRelative(-1.105f, 0.0f, -2.0f, -0.895f, -2.0f, -2.0f)
                close()
            }
            // The yellow slab starts at (20.75, 10). Its left edge is 18 units tall, and its top
            // and bottom edges rise 2 units over 6 across, so the right side sits higher and the
            // slab looks tilted.
            path(
                fill = SolidColor(Color(0xFFFFC05C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveToRelative(20.75f, 10.0f)
                verticalLineToRelative(18.0f)
                curveToRelative(0.0f, 0.69f, 0.56f, 1.25f, 1.25f, 1.25f)
                curveToRelative(0.14f, 0.0f, 0.27f, -0.02f, 0.4f, -0.06f)
                // This is the bottom edge. It runs 6 units right and 2 units up, from about (22.4,
                // 29.19) to (28.4, 27.19).
                lineToRelative(6.0f, -2.0f)
                curveToRelative(0.49f, -0.17f, 0.85f, -0.64f, 0.85f, -1.19f)
                verticalLineToRelative(-18.0f)
                curveToRelative(0.0f, -0.69f, -0.56f, -1.25f, -1.25f, -1.25f)
                curveToRelative(-0.14f, 0.0f, -0.27f, 0.02f, -0.4f, 0.06f)
                lineToRelative(-6.0f, 2.0f)
                curveToRelative(-0.49f, 0.17f, -0.85f, 0.64f, -0.85f, 1.19f)
                close()
            }
            // A darker orange band painted after the yellow slab, covering its left part. Its edge
            // runs from (23, 27.75) up to (23, 9.75).
            path(
                fill = SolidColor(Color(0xFFFBA51E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveToRelative(23.0f, 27.75f)
                verticalLineToRelative(-18.0f)
                curveToRelative(0.0f, -0.55f, 0.36f, -1.02f, 0.85f, -1.19f)
                lineToRelative(4.801f, -1.6f)
                curveToRelative(-0.192f, -0.122f, -0.407f, -0.21f, -0.651f, -0.21f)
                curveToRelative(-0.14f, 0.0f, -0.27f, 0.02f, -0.4f, 0.06f)
                lineToRelative(-6.0f, 2.0f)
                curveToRelative(-0.49f, 0.17f, -0.85f, 0.64f, -0.85f, 1.19f)
                verticalLineToRelative(18.0f)
                curveToRelative(0.0f, 0.69f, 0.56f, 1.25f, 1.25f, 1.25f)
                curveToRelative(0.14f, 0.0f, 0.27f, -0.02f, 0.4f, -0.06f)
                lineToRelative(1.199f, -0.4f)
                curveToRelative(-0.352f, -0.221f, -0.599f, -0.594f, -0.599f, -1.04f)
                close()
            }
            // The arrow shaft is a 9.5 by 1.5 rectangle from x=6.75 to 16.25 between y=15.75 and
            // 17.25. Its mid-height is y=16.5.
            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveToRelative(6.75f, 15.75f)
                horizontalLineToRelative(9.5f)
                verticalLineToRelative(1.5f)
                horizontalLineToRelative(-9.5f)
                close()
            }
            // The chevron is traced through (11.97, 19.72), (15.19, 16.5), (11.97, 13.28) and
            // (16.781, 15.969). The final curve rounds the tip near x=16.78 at y=16.5, in line
            // with the shaft's centre.
            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                moveToRelative(13.03f, 20.78f)
                lineToRelative(-1.06f, -1.06f)
                lineToRelative(3.22f, -3.22f)
                lineToRelative(-3.22f, -3.22f)
                lineToRelative(1.061f, -1.061f)
                lineToRelative(3.75f, 3.75f)
                curveToRelative(0.293f, 0.293f, 0.293f, 0.768f, 0.0f, 1.061f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                // This outline is built from two subpaths. The outer one goes up, right, down and
                // back left on screen, and the inner one goes left, down, right and up. Under
                // NonZero fill the opposite windings cancel inside, so only a ring about 0.5 units
                // thick is filled.
                moveToRelative(22.0f, 30.0f)
                curveToRelative(-1.103f, 0.0f, -2.0f, -0.897f, -2.0f, -2.0f)
                verticalLineToRelative(-18.0f)
                curveToRelative(0.0f, -0.854f, 0.544f, -1.618f, 1.354f, -1.898f)
                lineToRelative(6.009f, -2.004f)
                curveToRelative(1.356f, -0.414f, 2.637f, 0.586f, 2.637f, 1.902f)
                verticalLineToRelative(18.0f)
                curveToRelative(0.0f, 0.853f, -0.543f, 1.616f, -1.353f, 1.898f)
                lineToRelative(-6.01f, 2.004f)
                curveToRelative(-0.22f, 0.068f, -0.423f, 0.098f, -0.637f, 0.098f)
                close()
                // An absolute move is used here. After close() the current point is back at (22,
                // 30), and the inner ring starts at a known absolute corner, (28, 7.5).
                moveTo(28.0f, 7.5f)
                curveToRelative(-0.064f, 0.0f, -0.12f, 0.008f, -0.181f, 0.026f)
                lineToRelative(-5.982f, 1.995f)
                curveToRelative(-0.194f, 0.068f, -0.337f, 0.266f, -0.337f, 0.479f)
                verticalLineToRelative(18.0f)
                curveToRelative(-0.001f, 0.34f, 0.359f, 0.569f, 0.681f, 0.474f)
                lineToRelative(5.982f, -1.995f)
                curveToRelative(0.194f, -0.068f, 0.337f, -0.266f, 0.337f, -0.479f)
                verticalLineToRelative(-18.0f)
                curveToRelative(0.0f, -0.275f, -0.225f, -0.5f, -0.5f, -0.5f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                // This draws the panel's top edge as a 1.5-thick L shape. It runs from (28, 6)
                // left around a 2.75 outer corner and down to y=10.25, so the left side stays open
                // below that for the arrow.
                moveToRelative(15.5f, 10.25f)
                horizontalLineToRelative(-1.5f)
                verticalLineToRelative(-1.5f)
                // The outer corner has radius 2.75, and the inner one at the end of the path has
                // radius 1.25; together they keep the band 1.5 units thick around the bend.
                curveToRelative(0.0f, -1.517f, 1.233f, -2.75f, 2.75f, -2.75f)
                horizontalLineToRelative(11.25f)
                verticalLineToRelative(1.5f)
                horizontalLineToRelative(-11.25f)
                curveToRelative(-0.689f, 0.0f, -1.25f, 0.561f, -1.25f, 1.25f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF2E2E2E)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4.0f,
                pathFillType = NonZero,
            ) {
                // This draws the bottom edge as a mirrored L from y=22.75 down to y=27. It stops
                // at x=20.75, where the slab outline begins, and does not run on to x=28.
                moveToRelative(20.75f, 27.0f)
                horizontalLineToRelative(-4.0f)
                curveToRelative(-1.517f, 0.0f, -2.75f, -1.233f, -2.75f, -2.75f)
                verticalLineToRelative(-1.5f)
                horizontalLineToRelative(1.5f)
                verticalLineToRelative(1.5f)
                curveToRelative(0.0f, 0.689f, 0.561f, 1.25f, 1.25f, 1.25f)
                horizontalLineToRelative(4.0f)
                close()
            }
        }.build()
        // Returns the instance just stored, so this first call and every later call share one
        // ImageVector.
        return _icLogin!!
    }
