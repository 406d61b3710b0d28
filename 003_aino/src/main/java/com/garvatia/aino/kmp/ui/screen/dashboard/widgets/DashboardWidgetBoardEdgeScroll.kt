package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardGridLayout
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.moveWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

// Scrolls the board while a dragged widget is held near the top or bottom edge of the viewport.
internal suspend fun edgeScroll(
    density: Density,
    geometry: BoardGeometry,
    viewportHeight: Int,
    scroll: ScrollState,
    drag: MutableState<BoardDrag?>,
    latestWidgets: State<List<DashboardWidget>>,
    latestGrid: State<DashboardGridLayout>,
    latestMove: State<(DashboardGridLayout) -> Unit>,
) {
    var edgeTicks = 0
    while (drag.value != null) {
        withContext(Dispatchers.Default) { delay(16L) }
        // The drag may have ended during the delay, so stop instead of scrolling once more.
        val current = drag.value ?: break
        val edgePx = with(density) { 64.dp.toPx() }
        val localY = current.pointerY - geometry.rootY
        val delta = when {
            // Speed grows with depth into the 64dp zone, capped at its width. At density 1, localY
            // 16 gives -(48)*0.25 = -12px per tick, at most 16px.
            localY < edgePx -> -(edgePx - localY).coerceAtMost(edgePx) * 0.25f
            localY > viewportHeight - edgePx -> (localY - viewportHeight + edgePx).coerceAtMost(edgePx) * 0.25f
            else -> 0f
        }
        if (delta == 0f) {
            // Leaving the edge zone restarts the grace count.
            edgeTicks = 0
            continue
        }
        edgeTicks++
        // Only start scrolling after the pointer has stayed in the edge zone for a few ticks.
        if (edgeTicks > 8) {
            scroll.scrollBy(delta)
            // Scrolling moves content under a still pointer, so placement is recomputed.
            updatePlacement(
                scroll,
                geometry,
                drag,
                latestWidgets,
                latestGrid,
                latestMove,
            )
        }
    }
}

/**
 * Places the dragged widget in the grid cell nearest to where it is drawn: its start plus the drag, plus how far the
 * board scrolled since the drag began, and reports the moved layout.
 */
internal fun updatePlacement(
    scroll: ScrollState,
    geometry: BoardGeometry,
    drag: MutableState<BoardDrag?>,
    latestWidgets: State<List<DashboardWidget>>,
    latestGrid: State<DashboardGridLayout>,
    latestMove: State<(DashboardGridLayout) -> Unit>,
) {
    val current = drag.value ?: return
    val grid = latestGrid.value
    val widget = latestWidgets.value.firstOrNull { it.id == current.id } ?: return
    val span = widget.settings.size.span.coerceAtMost(grid.columns)
    val top = current.start + current.delta + Offset(0f, (scroll.value - current.initialScroll).toFloat())
    val x = if (geometry.rtl) geometry.width - geometry.padding - top.x - geometry.width(span) else top.x - geometry.padding
    val column = (x / (geometry.cellWidth + geometry.gap)).roundToInt().coerceIn(0, grid.columns - span)
    val row = ((top.y - geometry.gridTop) / (geometry.rowHeight + geometry.gap)).roundToInt()
    grid.moveWidget(latestWidgets.value, current.id, row, column)?.let { latestMove.value(it) }
}
