/*
 * Lays out a dashboard as a vertically scrolling lazy layout, with the header composables first
 * and the grid widgets after them, and lets a widget be dragged to a new cell. The board creates
 * one scroll state, one mutable BoardGeometry and one nullable drag state. It passes these same
 * instances to the item provider, the measure policy and the edge-scroll effect, so all of them
 * share the same drag and measurements. Grid, widgets and onMove are kept in updated states, so
 * long-lived readers get the newest values without restarting. A move is reported through onMove
 * as a whole new DashboardGridLayout.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.layout.LazyLayout
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.scrollToIndex
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.garvatia.aino.data.model.DashboardGridLayout
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.DashboardWidgetSize
import com.garvatia.aino.data.model.moveWidget
import com.garvatia.aino.platform.MyVerticalScrollbar

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

@Composable
fun DashboardWidgetBoard(
    widgets: List<DashboardWidget>,
    grid: DashboardGridLayout,
    viewportHeight: Int,
    headers: List<@Composable () -> Unit>,
    modifier: Modifier = Modifier,
    onMove: (DashboardGridLayout) -> Unit,
    content: @Composable (widget: DashboardWidget, contentModifier: Modifier, handleModifier: Modifier, dragging: Boolean) -> Unit
) {
    // One scroll state is read and driven by verticalScroll, the scrollbar, the semantics action,
    // edge scrolling, the provider and the measure policy.
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    // This is remembered once, so its fields persist across recompositions; rootY is written below
    // whenever the Box is positioned.
    val geometry = remember { BoardGeometry() }
    // A null value means no drag is in progress; the id of a non-null drag keys the LaunchedEffect
    // below.
    val dragState = remember { mutableStateOf<BoardDrag?>(null) }
    // Each recomposition replaces the value of this one State object, so lambdas captured earlier
    // still read the current parameter.
    val latestGrid by rememberUpdatedState(grid)
    val latestWidgets by rememberUpdatedState(widgets)
    val latestMove by rememberUpdatedState(onMove)
    // The entries are rebuilt on every recomposition; the semantics action maps lazy item index
    // headers.size + i to entries[i].
    val entries = dashboardGridEntries(widgets, grid)
    val density = LocalDensity.current
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The SMALL size height is taken as dp and converted to pixels with the current density.
    val cellHeight = with(density) { DashboardWidgetSize.SMALL.height.dp.toPx() }
    val spacing = with(density) { 16.dp.toPx() }

    // Snaps the dragged widget to the nearest grid cell and reports the resulting layout.
    fun updatePlacement() {
        val drag = dragState.value ?: return
        val widget = latestWidgets.firstOrNull { it.id == drag.id } ?: return
        val span = widget.settings.size.span.coerceAtMost(latestGrid.columns)
        val top = drag.start + drag.delta + Offset(0f, (scroll.value - drag.initialScroll).toFloat())
        val x = if (geometry.rtl) {
            geometry.width - geometry.padding - top.x - geometry.width(span)
        } else {
            top.x - geometry.padding
        }
        val column = (x / (geometry.cellWidth + geometry.gap)).roundToInt()
            .coerceIn(0, latestGrid.columns - span)
        val row = ((top.y - geometry.gridTop) / (geometry.rowHeight + geometry.gap)).roundToInt()
        moveWidget(latestGrid, latestWidgets, drag.id, row, column)?.let { latestMove(it) }
    }

    // The effect restarts, cancelling the previous coroutine, whenever a drag starts, ends or
    // moves to another widget id.
    LaunchedEffect(dragState.value?.id) {
        // It receives State wrappers rather than plain values, so the running coroutine sees new
        // widgets, grid and callback without being relaunched.
        edgeScroll(
            density, geometry, viewportHeight, scroll, dragState,
            boardState { latestWidgets }, boardState { latestGrid }, boardState { latestMove },
        )
    }

    // The provider is rebuilt on each recomposition; baseGrid is the grid of this composition,
    // while the getters read the updated states.
    val provider = DashboardWidgetBoardProvider(
        headers = headers,
        entries = entries,
        getGrid = { latestGrid },
        geometry = geometry,
        baseGrid = grid,
        scroll = scroll,
        getWidgets = { latestWidgets },
        getMove = { latestMove },
        content = content,
        dragState = dragState
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { geometry.rootY = it.positionInRoot().y }
    ) {
        LazyLayout(
            itemProvider = { provider },
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scroll)
                .semantics {
                    // Maps a lazy item index to a pixel offset. For example, with two headers,
                    // index 4 uses entries[2]; if that entry is in row 3 with rowHeight 100 and
                    // gap 16, top is gridTop + 348.
                    scrollToIndex { index ->
                        if (index !in 0 until provider.itemCount) return@scrollToIndex false
                        val top = if (index < headers.size) {
                            // Every header index scrolls to the very top instead of to that
                            // header's own position.
                            0f
                        } else {
                            geometry.gridTop +
                                entries[index - headers.size].row *
                                (geometry.rowHeight + geometry.gap)
                        }
                        // scrollTo suspends, so it is launched in the composition's scope; the
                        // action returns true before the scroll finishes.
                        scope.launch { scrollBoardTo(scroll, top) }
                        true
                    }
                },
            measurePolicy = remember(
                spacing,
                headers,
                geometry,
                grid,
                cellHeight,
                rtl,
                scroll,
                viewportHeight,
                entries,
                density
            ) {
                DashboardWidgetBoardMeasurePolicy(
                    spacing = spacing,
                    headers = headers,
                    geometry = geometry,
                    grid = grid,
                    cellHeight = cellHeight,
                    rtl = rtl,
                    scroll = scroll,
                    viewportHeight = viewportHeight,
                    entries = entries,
                    density = density,
                    dragState = dragState
                )
            }
        )
        // Inside the Box it draws over the lazy layout and tracks the same scroll state.
        MyVerticalScrollbar(scroll)
    }
}

// Call forms of this file, handed on to the board's pieces: the item provider, the measure policy and edge scrolling
// read the latest grid, widgets and move callback through State.

private fun <T> boardState(get: () -> T): State<T> = object : State<T> {
    // Each read calls get again and nothing is cached, so the value is whatever the getter returns
    // at that moment.
    override val value: T get() = get()
}

/**
 * Returns the result of grid.moveWidget; the caller's ?.let treats null as no layout to report.
 */
private fun moveWidget(grid: DashboardGridLayout, widgets: List<DashboardWidget>, id: String, row: Int, column: Int) =
    grid.moveWidget(widgets, id, row, column)

/**
 * scrollTo takes whole pixels, so the offset is rounded to the nearest one, for example 347.6
 * becomes 348.
 */
private suspend fun scrollBoardTo(scroll: ScrollState, top: Float) = scroll.scrollTo(top.roundToInt())

@Composable
private fun BoxScope.MyVerticalScrollbar(scroll: ScrollState) = MyVerticalScrollbar(scroll, null)

/**
 * Turns the getter lambdas into State objects through boardState before building the item
 * provider.
 */
private fun DashboardWidgetBoardProvider(
    headers: List<@Composable () -> Unit>,
    entries: List<DashboardGridEntry>,
    getGrid: () -> DashboardGridLayout,
    geometry: BoardGeometry,
    baseGrid: DashboardGridLayout,
    scroll: ScrollState,
    getWidgets: () -> List<DashboardWidget>,
    getMove: () -> (DashboardGridLayout) -> Unit,
    content: @Composable (widget: DashboardWidget, contentModifier: Modifier, handleModifier: Modifier, dragging: Boolean) -> Unit,
    dragState: MutableState<BoardDrag?>,
) = DashboardWidgetBoardItemProvider(
    headers, entries, boardState(getGrid), geometry, baseGrid, scroll, boardState(getWidgets), boardState(getMove),
    content, dragState,
)

/**
 * Passes every argument on to BoardMeasurePolicy unchanged and in the same order.
 */
private fun DashboardWidgetBoardMeasurePolicy(
    spacing: Float,
    headers: List<@Composable () -> Unit>,
    geometry: BoardGeometry,
    grid: DashboardGridLayout,
    cellHeight: Float,
    rtl: Boolean,
    scroll: ScrollState,
    viewportHeight: Int,
    entries: List<DashboardGridEntry>,
    density: Density,
    dragState: MutableState<BoardDrag?>,
) = BoardMeasurePolicy(spacing, headers, geometry, grid, cellHeight, rtl, scroll, viewportHeight, entries, density, dragState)
