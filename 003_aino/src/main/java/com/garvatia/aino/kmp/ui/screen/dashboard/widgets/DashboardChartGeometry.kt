/*
 * Supplies pure helpers for dashboard charts: an x-axis model sized to a count of indexed points,
 * a centre-anchored zoom of that axis's view window, hit-testing of a pointer against a pie or
 * donut, and tooltip placement beside an anchor. The functions share no state. The only mutation
 * is zoomDashboardChart writing the view range of an axis such as the one dashboardChartAxis
 * returns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.garvatia.aino.data.model.DashboardDatum

import io.github.koalaplot.core.xygraph.FloatLinearAxisModel
import io.github.kormium.decimal.Decimal

import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.ranges.ClosedRange

const val DASHBOARD_PI: Float = 3.1415927f

fun dashboardChartAxis(count: Int): FloatLinearAxisModel {
    // Points sit at integer indices, so -0.5..count-0.5 leaves half a unit on each side; a count
    // of 0 is treated as 1, e.g. count 4 gives -0.5..3.5.
    val upper = (count.coerceAtLeast(1) - 0.5f)
    return FloatLinearAxisModel(
        range = -0.5f..upper,
        minViewExtent = minOf(2f, count.coerceAtLeast(1).toFloat()),
        minimumMajorTickIncrement = 1f,
        minimumMajorTickSpacing = 80.dp,
        minorTickCount = 0,
    )
}

/** Zoom the view range about its centre, clamped to the axis range. */
@Suppress("UNCHECKED_CAST")
fun zoomDashboardChart(axis: FloatLinearAxisModel, factor: Float) {
    val current = axis.viewRange.value as ClosedRange<Float>
    // A factor above 1 narrows the window. The width is capped at the full axis width, so zooming
    // out stops at the whole range.
    val range = ((current.endInclusive - current.start) / factor)
        .coerceAtMost(axis.range.endInclusive - axis.range.start)
    // This is the start that keeps the old centre; e.g. view 0..4 with factor 2 gives width 2,
    // start 1, view 1..3.
    val center = (current.start + current.endInclusive - range) / 2
    // Shifts the window back inside the axis when centring would push it past either end.
    val start = center.coerceIn(axis.range.start, axis.range.endInclusive - range)
    axis.setViewRange(start..(start + range))
}

/** Map a pointer position within [bounds] to the pie slice under it. */
fun dashboardPiePointAt(
    points: List<DashboardDatum>,
    bounds: Rect,
    position: Offset,
    hole: Float,
): DashboardDatum? {
    val dx = position.x - bounds.center.x
    val dy = position.y - bounds.center.y
    val radius = minOf(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2f
    val distance = hypot(dx.toDouble(), dy.toDouble()).toFloat()
    // Only the ring between the hole fraction and 98% of the radius counts as a hit.
    if (distance < radius * hole || distance > radius * 0.98f) return null
    val visible = points.filter { it.value > Decimal.ZERO }
    val total = visible.fold(Decimal.ZERO) { x, y -> x + y.value }
    if (total <= Decimal.ZERO) return null
    // With y pointing down, adding 450 and taking mod 360 puts 0 at the top and increases
    // clockwise; straight down gives 180.
    val angle = (atan2(dy, dx) * 180f / DASHBOARD_PI + 450f) % 360f
    var cursor = Decimal.ZERO
    // Slices are matched in list order by cumulative value; e.g. values 1 and 3 at 180° give
    // target 2, and the second slice is returned.
    val target = Decimal((angle / 360f).toString()) * total
    return visible.firstOrNull { point ->
        cursor += point.value
        target < cursor
    }
}

/** Prefer the upper-right side, flip on collision, then keep it inside the container. */
fun dashboardTooltipOffset(
    anchor: Offset,
    size: IntSize,
    container: IntSize,
    gap: Int,
    inset: Int,
): IntOffset {
    val preferredX = anchor.x.roundToInt() + gap
    val preferredY = anchor.y.roundToInt() - gap - size.height
    // Flips to the left of the anchor when the right side would overflow the inset.
    val x = if (preferredX + size.width <= container.width - inset) {
        preferredX
    } else {
        anchor.x.roundToInt() - gap - size.width
    }
    // Flips below the anchor when there is no room above.
    val y = if (preferredY >= inset) {
        preferredY
    } else {
        anchor.y.roundToInt() + gap
    }
    val maxX = (container.width - size.width).coerceAtLeast(0)
    val maxY = (container.height - size.height).coerceAtLeast(0)
    // When the insets don't fit, both bounds fall to max/2 and the tooltip is centred; e.g. max 10
    // with inset 8 clamps to 5.
    fun clamp(value: Int, max: Int) =
        value.coerceIn(minOf(inset, max / 2), maxOf(max - inset, max / 2))
    return IntOffset(clamp(x, maxX), clamp(y, maxY))
}
