/*
 * Provides the items of a lazy dashboard board: header composables first, then grid entries, which
 * are either empty gaps or widgets with a drag handle. Each widget's handle gets a pointer handler
 * from itemHandle. The handler writes a shared BoardDrag into dragState when a drag starts,
 * updates it on every move and clears it when the drag ends or is cancelled. Item reads that
 * state, so the dragged widget is recomposed and its cell is drawn translated to follow the
 * pointer, on a layer above its neighbours.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag

import com.garvatia.aino.data.model.DashboardGridLayout
import com.garvatia.aino.data.model.DashboardWidget

/**
 * Index space is split: indices 0 until headers.size are headers, and later indices map to entries
 * shifted by headers.size; Item, getKey and getIndex all keep this split.
 */
internal class DashboardWidgetBoardItemProvider(
    private val headers: List<@Composable () -> Unit>,
    private val entries: List<DashboardGridEntry>,
    private val latestGridState: State<DashboardGridLayout>,
    private val geometry: BoardGeometry,
    private val grid: DashboardGridLayout,
    private val scroll: ScrollState,
    private val latestWidgetsState: State<List<DashboardWidget>>,
    private val latestMoveState: State<(DashboardGridLayout) -> Unit>,
    private val content: @Composable (
        widget: DashboardWidget,
        cell: Modifier,
        handle: Modifier,
        moving: Boolean
    ) -> Unit,
    private val dragState: MutableState<BoardDrag?>
) : LazyLayoutItemProvider {

    override val itemCount: Int
        get() = headers.size + entries.size

    @Composable
    override fun Item(index: Int, key: Any) {
        if (index < headers.size) {
            headers[index]()
            return
        }

        // With 2 headers, index 5 reads entries[3].
        when (val entry = entries[index - headers.size]) {
            is DashboardGridEntry.Gap -> Spacer(
                modifier = Modifier.fillMaxSize().testTag(entry.key)
            )
            is DashboardGridEntry.Widget -> {
                val widget = entry.widget
                // The root position is keyed on widget.id, so a different widget in this slot
                // starts again from Offset.Zero. onGloballyPositioned writes it, and the drag
                // handler reads it to turn pointer y local to the handle into root y.
                val rootOffset = remember(widget.id) { mutableStateOf(Offset.Zero) }
                var handleRoot by rootOffset
                // The handler is rebuilt only when one of these inputs changes. Because
                // pointerInput is keyed on it, a new handler restarts gesture detection.
                val handle = remember(
                    latestGridState,
                    widget,
                    geometry,
                    grid,
                    scroll,
                    rootOffset,
                    latestWidgetsState,
                    latestMoveState
                ) {
                    itemHandle(
                        widget = widget,
                        geometry = geometry,
                        grid = grid,
                        scroll = scroll,
                        latestGrid = latestGridState,
                        root = rootOffset,
                        drag = dragState,
                        latestWidgets = latestWidgetsState,
                        latestMove = latestMoveState
                    )
                }
                val rootModifier = Modifier
                    .onGloballyPositioned { handleRoot = it.positionInRoot() }
                    .pointerInput(widget.id, handle)
                // Reading dragState during composition makes every widget item recompose when the
                // drag changes, so only the matching widget picks up the moving transform.
                val drag = dragState.value
                val movingDrag = drag?.takeIf { it.id == widget.id }
                val cell = if (movingDrag == null) {
                    Modifier
                } else {
                    Modifier
                        .zIndex(1f)
                        .graphicsLayer {
                            // Follow the pointer, compensating for scrolling since the drag began.
                            val base = geometry.point(entry.row, entry.column, entry.span)
                            // Pointer = start + delta, plus any scrolling since the drag began.
                            // For example, start (0,200), delta (10,50) and scroll grown from 0 to
                            // 30 give (10,280). Against a base of (0,200) that is a translation of
                            // (10,80).
                            val pointer = movingDrag.start +
                                movingDrag.delta +
                                Offset(0f, (scroll.value - movingDrag.initialScroll).toFloat())
                            translationX = pointer.x - base.x
                            translationY = pointer.y - base.y
                        }
                }
                // The translated cell modifier goes to the widget's cell, and the gesture modifier
                // goes to whatever the content treats as its handle.
                content(widget, cell, rootModifier, movingDrag != null)
            }
        }
    }

    /**
     * Header keys are generated from their index, and entries supply their own keys.
     */
    override fun getKey(index: Int): Any =
        if (index < headers.size) {
            "board-header-$index"
        } else {
            entries[index - headers.size].key
        }

    /**
     * Header keys are checked first. A key matching nothing returns -1.
     */
    override fun getIndex(key: Any): Int {
        headers.indices.firstOrNull { "board-header-$it" == key }?.let { return it }
        val gridIndex = entries.indexOfFirst { it.key == key }
        return if (gridIndex < 0) -1 else headers.size + gridIndex
    }
}

/**
 * Drag gestures of a widget's handle. A drag starts at the widget's grid cell, follows the pointer (its y in the root is
 * kept for edge scrolling) and places the widget as it goes; lifting or cancelling the drag ends it.
 */
private fun itemHandle(
    widget: DashboardWidget,
    geometry: BoardGeometry,
    grid: DashboardGridLayout,
    scroll: ScrollState,
    latestGrid: State<DashboardGridLayout>,
    root: MutableState<Offset>,
    drag: MutableState<BoardDrag?>,
    latestWidgets: State<List<DashboardWidget>>,
    latestMove: State<(DashboardGridLayout) -> Unit>,
): PointerInputEventHandler = PointerInputEventHandler {
    // onDragStart reads latestGrid rather than grid, so it sees placements made after this handler
    // was built. A widget with no position starts at row 0, column 0. Its span is clamped to the
    // column count, so span 4 on a 3-column layout becomes 3.
    detectDragGestures(
        onDragStart = { offset ->
            val layout = latestGrid.value
            val position = layout.positions.firstOrNull { it.widgetId == widget.id }
            val span = widget.settings.size.span.coerceAtMost(layout.columns)
            drag.value = BoardDrag(
                id = widget.id,
                start = geometry.point(position?.row ?: 0, position?.column ?: 0, span),
                delta = Offset.Zero,
                initialScroll = scroll.value,
                pointerY = root.value.y + offset.y,
            )
        },
        onDrag = { change, amount ->
            change.consume()
            drag.value?.let { current ->
                drag.value = current.copy(delta = current.delta + amount, pointerY = root.value.y + change.position.y)
                // The change is consumed before the new delta and root pointer y are stored. The
                // updated drag then goes to updatePlacement together with the latest widgets, grid
                // and move callback. Moves made while drag.value is null are ignored.
                updatePlacement(scroll, geometry, drag, latestWidgets, latestGrid, latestMove)
            }
        },
        onDragEnd = { drag.value = null },
        onDragCancel = { drag.value = null },
    )
}
