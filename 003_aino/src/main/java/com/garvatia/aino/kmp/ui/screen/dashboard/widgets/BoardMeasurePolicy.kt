package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasurePolicy
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import com.garvatia.aino.data.model.DashboardGridLayout
import kotlin.math.roundToInt

/**
 * One measure pass for the whole widget board.
 *
 * The headers are laid out as plain content: their height is **measured** and the grid starts
 * below the accumulated total. Cards are windowed against the viewport: one that is not on
 * screen is neither composed nor sized.
 */
internal class BoardMeasurePolicy(
    private val spacing: Float,
    private val headers: List<@Composable () -> Unit>,
    private val geometry: BoardGeometry,
    private val grid: DashboardGridLayout,
    private val cellHeight: Float,
    private val rtl: Boolean,
    private val scroll: ScrollState,
    private val viewportHeight: Int,
    private val entries: List<DashboardGridEntry>,
    private val density: Density,
    private val dragState: MutableState<BoardDrag?>,
) : LazyLayoutMeasurePolicy {

    override fun LazyLayoutMeasureScope.measure(constraints: Constraints): MeasureResult {
        val availableWidth = constraints.maxWidth
        val pad = spacing
        // This is zero when maxWidth is under twice the padding.
        val innerWidth = (availableWidth - 2 * pad).roundToInt().coerceAtLeast(0)

        // Headers, measured. Each header is composition slot `index`.
        var y = pad
        val headerPlacements = headers.indices.map { index ->
            val measured = compose(index).map { it.measure(Constraints.fixedWidth(innerWidth)) }
            val top = y.roundToInt()
            // A header that composes nothing still adds one spacing.
            y += (measured.maxOfOrNull(Placeable::height) ?: 0) + spacing
            measured to top
        }

        // This is filled before the cards below ask geometry for positions and widths.
        geometry.width = availableWidth
        geometry.padding = pad
        geometry.gap = spacing
        // Example: innerWidth 368, spacing 16 and 4 columns give (368 - 48) / 4 = 80.
        geometry.cellWidth = (innerWidth - spacing * (grid.columns - 1)) / grid.columns
        geometry.rowHeight = cellHeight
        geometry.gridTop = y
        geometry.columns = grid.columns
        geometry.rtl = rtl

        // The cards, windowed against the viewport.
        val viewStart = scroll.value.toFloat()
        val viewEnd = viewStart + viewportHeight
        val cardPlacements = entries.mapIndexedNotNull { index, entry ->
            val point = geometry.point(entry.row, entry.column, entry.span)
            val height = entry.height * this@BoardMeasurePolicy.density.density
            // A card counts as visible if any part of it overlaps the viewport.
            val offScreen = point.y + height < viewStart || point.y > viewEnd
            // The dragged card stays laid out even when it is off screen.
            if (offScreen && entry.key != dragState.value?.id) return@mapIndexedNotNull null

            val x = point.x.roundToInt()
            val top = point.y.roundToInt()
            val cardWidth = geometry.width(entry.span).roundToInt().coerceAtLeast(0)
            val cardHeight = height.roundToInt()
            // Card slots follow the header slots and use the index in entries, not in the visible
            // subset, so a card keeps its slot when others are skipped.
            val measured = compose(headers.size + index).map {
                it.measure(Constraints.fixed(cardWidth, cardHeight))
            }
            Triple(measured, x, top)
        }

        // Two extra rows below the grid while a card is being dragged.
        val rows = grid.rowHeights.size + if (dragState.value == null) 0 else 2
        // The height comes from the row count, not from measured cards, so skipped cards still
        // count toward the scroll extent. y already holds the spacing after the last header.
        val contentHeight = (y + rows * (cellHeight + spacing)).roundToInt().coerceAtLeast(0)
        return layout(availableWidth, contentHeight) {
            headerPlacements.forEach { (measured, top) ->
                measured.forEach { it.place(pad.roundToInt(), top) }
            }
            cardPlacements.forEach { (measured, x, top) ->
                measured.forEach { it.place(x, top) }
            }
        }
    }
}
