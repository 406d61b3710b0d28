// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.gestures

/**
 * Which gestures an XY graph answers: dragging pans an axis, the mouse wheel zooms. With
 * [independentZoomEnabled] the axes zoom on their own, so the X axis zooms while Y stays put when
 * [zoomYEnabled] is false; otherwise both axes must allow zoom for the wheel to zoom.
 */
data class GestureConfig(
    val panXEnabled: Boolean = false,
    val panYEnabled: Boolean = false,
    val zoomXEnabled: Boolean = true,
    val zoomYEnabled: Boolean = true,
    val independentZoomEnabled: Boolean = false,
)
