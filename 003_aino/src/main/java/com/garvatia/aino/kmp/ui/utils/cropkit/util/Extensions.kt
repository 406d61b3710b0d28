/*
 * Checks whether a point falls within a rectangle.
 */
package com.garvatia.aino.kmp.ui.utils.cropkit.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal object Extensions {
    /**
     * Bounds are inclusive, so a point lying on any edge counts as inside.
     */
    fun Offset.isInsideRect(rect: Rect) =
        this.x >= rect.left &&
                this.x <= rect.right &&
                this.y >= rect.top &&
                this.y <= rect.bottom
}
