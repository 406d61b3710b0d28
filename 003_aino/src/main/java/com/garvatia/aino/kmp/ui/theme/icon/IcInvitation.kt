/*
 * Builds a 200dp black vector icon from five filled paths on a 397.55-unit square viewport, and
 * caches it so the path data is parsed once. The getter returns the cached instance once it
 * exists; otherwise it builds, stores and returns a new one.
 */
package com.garvatia.aino.kmp.ui.theme.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Holds the built icon; it stays null until the first read of IcInvitation.
 */
private var _icInvitation: ImageVector? = null
val IcInvitation: ImageVector
    get() {
        // The elvis operator runs the builder only while the cache is null, so each later read
        // reuses the same ImageVector.
        _icInvitation = _icInvitation ?: ImageVector.Builder(
            name = "IcInvitation",
            defaultWidth = 200.dp,
            defaultHeight = 200.dp,
            viewportWidth = 397.55f,
            viewportHeight = 397.55f
        ).apply {
            // The triangle has vertices (350.825, 117.05), (350.825, 166.65) and (382.325,
            // 143.25); path 4 is its mirror near the left edge.
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.NonZero) {
                moveTo(350.825f, 117.05f)
                lineToRelative(0f, 49.6f)
                lineToRelative(31.5f, -23.4f)
                close()
            }
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.NonZero) {
                moveTo(217.925f, 6.95f)
                curveToRelative(-11.1f, -9.2f, -27.2f, -9.3f, -38.3f, -0.1f)
                lineToRelative(-12.7f, 10.8f)
                horizontalLineToRelative(63.9f)
                lineTo(217.925f, 6.95f)
                close()
            }
            // Relative moves walk from (228.625, 282.45) to (9.825, 163.55), down 203.9 to y
            // 367.45, across 318.5 and back up, with a curve of about 30 units at each lower
            // corner.
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.NonZero) {
                moveTo(228.625f, 282.45f)
                curveToRelative(-8.6f, 6.4f, -19f, 9.9f, -29.7f, 9.8f)
                curveToRelative(-10.7f, 0f, -21.2f, -3.4f, -29.8f, -9.8f)
                lineToRelative(-159.3f, -118.9f)
                verticalLineToRelative(203.9f)
                curveToRelative(-0.1f, 16.5f, 13.2f, 30f, 29.7f, 30.1f)
                horizontalLineToRelative(318.5f)
                curveToRelative(16.5f, -0.1f, 29.8f, -13.6f, 29.7f, -30.1f)
                verticalLineToRelative(-203.9f)
                lineTo(228.625f, 282.45f)
                close()
            }
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.NonZero) {
                moveTo(15.325f, 143.25f)
                lineToRelative(30.5f, 22.7f)
                lineToRelative(0f, -48f)
                close()
            }
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.NonZero) {
                // The outer outline winds opposite to both inner bars below, so under NonZero fill
                // the bars are cut out as holes rather than filled.
                moveTo(65.825f, 37.65f)
                verticalLineToRelative(143.2f)
                lineToRelative(115f, 85.6f)
                curveToRelative(10.7f, 7.8f, 25.4f, 7.8f, 36.1f, 0f)
                lineToRelative(113.9f, -84.9f)
                verticalLineTo(37.65f)
                horizontalLineTo(65.825f)
                close()
                // This bar spans x 126.825 to 200.825 and y 117.65 to 137.65, with 10-unit rounded
                // ends.
                moveTo(136.825f, 117.65f)
                horizontalLineToRelative(54f)
                curveToRelative(5.5f, 0f, 10f, 4.5f, 10f, 10f)
                curveToRelative(0f, 5.5f, -4.5f, 10f, -10f, 10f)
                horizontalLineToRelative(-54f)
                curveToRelative(-5.5f, 0f, -10f, -4.5f, -10f, -10f)
                curveTo(126.825f, 122.15f, 131.325f, 117.65f, 136.825f, 117.65f)
                close()
                // This bar spans x 126.825 to 270.825 and y 167.65 to 187.65; the reflective
                // curves mirror the previous control point to round each end.
                moveTo(260.825f, 187.65f)
                horizontalLineToRelative(-124f)
                curveToRelative(-5.5f, 0f, -10f, -4.5f, -10f, -10f)
                reflectiveCurveToRelative(4.5f, -10f, 10f, -10f)
                horizontalLineToRelative(124f)
                curveToRelative(5.5f, 0f, 10f, 4.5f, 10f, 10f)
                reflectiveCurveTo(266.325f, 187.65f, 260.825f, 187.65f)
                close()
            }
        }.build()

        // The non-null assertion cannot fail here because the line above has just assigned a built
        // icon.
        return _icInvitation!!
    }
