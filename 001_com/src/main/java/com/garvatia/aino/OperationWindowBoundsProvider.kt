/*
 * Supplies a window size from the screen's available bounds: each of width and height is chosen by
 * optimizedWindowDimension from a preferred value, a minimum value and the space available.
 */
package com.garvatia.aino

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.v2.WindowGeometryProviderScope
import androidx.compose.ui.window.v2.WindowSizeProvider

private object OperationWindowBoundsProvider : WindowSizeProvider {
    override fun WindowGeometryProviderScope.getSize(): DpSize {
        // Available space is the difference of opposite edges, so bounds with left 100 and right
        // 1540 give an available width of 1440.
        with(windowMetrics.screen.availableBounds) {
            DpSize(
                width = (right - left).value.dp,
                height = (bottom - top).value.dp,
            )
        }.let { availableSize ->
            return DpSize(
                width = optimizedWindowDimension(
                    preferred = preferredOperationWindowSize.width,
                    minimum = minimumOperationWindowSize.width,
                    available = availableSize.width,
                ),
                height = optimizedWindowDimension(
                    preferred = preferredOperationWindowSize.height,
                    minimum = minimumOperationWindowSize.height,
                    available = availableSize.height,
                ),
            )
        }
    }
}
