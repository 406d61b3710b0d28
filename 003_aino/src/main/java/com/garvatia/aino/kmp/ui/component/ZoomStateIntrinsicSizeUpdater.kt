/*
 * Wraps a ZoomState as a size callback that forwards each reported size to updateIntrinsicSize.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.unit.IntSize

private class ZoomStateIntrinsicSizeUpdater(
    private val zoomState: ZoomState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        zoomState.updateIntrinsicSize(size)
    }
}
