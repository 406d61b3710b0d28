package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.ui.geometry.Offset

/**
 * Drag state for one card; its current position is start plus delta.
 */
internal data class BoardDrag(
    /** Card currently being dragged. */
    val id: String,
    /** Card origin when the drag started. */
    val start: Offset,
    /** Current movement delta relative to `start`. */
    val delta: Offset,
    /** Container scroll position when the gesture started. */
    val initialScroll: Int,
    /** Drag pointer Y position. */
    val pointerY: Float,
)
