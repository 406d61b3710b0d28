/*
 * Handlers and composables that share a few state holders: the selected datum, the pointer
 * position, the chart root coordinates, the pie bounds and a map of label bounds keyed by datum
 * key. Each slice and label records its box relative to the stored chart root, so the root
 * coordinates must be set first or nothing is recorded. The pointer handler then reads those boxes
 * to choose a datum. Zoom and reset update the axis model or the pie zoom value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardDatum
import io.github.koalaplot.core.pie.DefaultSlice
import io.github.koalaplot.core.pie.PieSliceScope
import io.github.koalaplot.core.xygraph.FloatLinearAxisModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Dashboard chart helpers: pointer input on the pie chart, saving and restoring the
// axis view range, zoom and reset, and the pie slices with their label bounds.

private fun onPieChartPointerEvent(
    selected: MutableState<DashboardDatum?>,
    pointerPosition: MutableState<Offset?>,
    donut: Boolean,
    data: List<DashboardDatum>,
    pieLabelBounds: SnapshotStateMap<String, Rect>,
    pieBounds: MutableState<Rect?>,
    drawn: List<DashboardDatum>,
    style: DashboardChartStyle,
    it: PointerEvent,
) {
    if (it.type == PointerEventType.Exit) {
        setSelectedDatum(selected, null)
        setPointerPosition(pointerPosition, null)
    } else if (it.type == PointerEventType.Enter || it.type == PointerEventType.Move || it.type == PointerEventType.Press) {
        // Only the first pointer change is read; an event with no changes is ignored.
        it.changes.firstOrNull()?.let { change ->
            val offset = change.position
            setPointerPosition(pointerPosition, offset)
            // When donut is false, only the pointer position is tracked and the selection is left
            // as it was.
            if (donut) {
                // Labels take precedence; otherwise the slice under the pointer is computed from the pie bounds.
                val direct = data.firstOrNull { pieLabelBounds[it.key]?.contains(offset) == true }
                // A pointer over a label box wins over the slice geometry. Labels with no recorded
                // bounds never match.
                val selectedByMath = if (direct != null) {
                    direct
                } else {
                    // The inner argument is 0.65 for the DONUT style and 0 otherwise. If pie
                    // bounds were never recorded, the result is null.
                    getPieBounds(pieBounds)?.let { bounds ->
                        dashboardPiePointAt(
                            drawn,
                            bounds,
                            offset,
                            if (style == DashboardChartStyle.DONUT) 0.65f else 0f,
                        )
                    }?.let { point -> data.firstOrNull { it.key == point.key } }
                }
                // A null result clears the selection, so moving off every label and slice
                // deselects.
                setSelectedDatum(selected, selectedByMath)
            }
        }
    }
}

/**
 * Only the view range's start and end are stored. For example, 2f..5f is saved as [2f, 5f]. The
 * axis is rebuilt from the current data size, and the saved range is then applied to it.
 */
private fun dashboardChartAxisSaver(data: List<DashboardDatum>): Saver<FloatLinearAxisModel, Any> =
    listSaver<FloatLinearAxisModel, Float>(
        save = { model -> listOf(model.viewRange.value.start, model.viewRange.value.endInclusive) },
        restore = { saved ->
            dashboardChartAxis(data.size).apply {
                setViewRange(saved[0]..saved[1])
            }
        },
    )

private fun zoomOutChart(
    donut: Boolean,
    x: FloatLinearAxisModel,
    pieZoom: MutableFloatState,
) {
    if (donut) {
        // The pie zoom never drops below 1. For example, 1.2 / 1.5 = 0.8 is raised back to 1.
        setPieZoom(pieZoom, (getPieZoom(pieZoom) / 1.5f).coerceAtLeast(1f))
    } else {
        // The factor 0.625 is the reciprocal of 1.6 in zoomInChart, so one zoom in followed by one
        // zoom out gives a net factor of 1.
        x.zoomDashboardChart(0.625f)
    }
}

private fun zoomInChart(
    donut: Boolean,
    x: FloatLinearAxisModel,
    pieZoom: MutableFloatState,
) {
    // The pie zoom is capped at 8. For example, 6 × 1.5 = 9 is cut down to 8.
    if (donut) setPieZoom(pieZoom, (getPieZoom(pieZoom) * 1.5f).coerceAtMost(8f))
    else x.zoomDashboardChart(1.6f)
}

private fun resetChartZoom(
    x: FloatLinearAxisModel,
    scope: CoroutineScope,
    pieZoom: MutableFloatState,
    selected: MutableState<DashboardDatum?>,
    pieX: ScrollState,
    pieY: ScrollState,
) {
    // This sets the view back to the axis model's full range.
    x.setViewRange(x.range)
    setPieZoom(pieZoom, 1f)
    setSelectedDatum(selected, null)
    // scrollTo is a suspend call, so both pie scroll positions are reset inside the given scope.
    scope.launch {
        pieX.scrollTo(0)
        pieY.scrollTo(0)
    }
}

private fun updateChartCoordinates(
    chartCoordinates: MutableState<LayoutCoordinates?>,
    it: LayoutCoordinates,
) {
    setChartCoordinates(chartCoordinates, it)
}

@Composable
private fun PieSliceScope.PieSliceItem(
    positive: List<DashboardDatum>,
    primary: Color,
    colorIndices: Map<String, Int>,
    selected: MutableState<DashboardDatum?>,
    chartCoordinates: MutableState<LayoutCoordinates?>,
    pieBounds: MutableState<Rect?>,
    index: Int,
) {
    // An index beyond the positive data draws a faint slice in the primary color, with no
    // selection or bounds tracking.
    val point = positive.getOrNull(index) ?: return DefaultSlice(
        primary.copy(alpha = 0.18f),
    )
    // Keying by the datum key ties this slice's composition to the datum rather than to its index.
    key(point.key) {
        // A key missing from colorIndices uses index 0. The modulo makes indices wrap around the
        // palette.
        val accent = dashboardChartColors[(colorIndices[point.key] ?: 0) % dashboardChartColors.size]
        // Each slice overwrites the same pie bounds with its own box in root coordinates, and only
        // while the root is attached.
        DefaultSlice(
            accent,
            modifier = Modifier.onGloballyPositioned { coordinates ->
                getChartCoordinates(chartCoordinates)?.takeIf { it.isAttached }?.let { root ->
                    setPieBounds(pieBounds, root.localBoundingBoxOf(coordinates, false))
                }
            },
            hoverExpandFactor = 1.03f,
            clickable = true,
            gap = 0.6f,
            onClick = { setSelectedDatum(selected, point) },
        )
    }
}

private fun updatePieLabelBounds(
    chartCoordinates: MutableState<LayoutCoordinates?>,
    pieLabelBounds: SnapshotStateMap<String, Rect>,
    point: DashboardDatum,
    coordinates: LayoutCoordinates,
) {
    // While the root is detached the update is skipped, so an older rectangle stays in the map for
    // this key.
    getChartCoordinates(chartCoordinates)?.takeIf { it.isAttached }?.let { root ->
        pieLabelBounds[point.key] = root.localBoundingBoxOf(coordinates, false)
    }
}

private fun selectLabelPoint(
    point: DashboardDatum,
    selected: MutableState<DashboardDatum?>,
) {
    setSelectedDatum(selected, point)
}
