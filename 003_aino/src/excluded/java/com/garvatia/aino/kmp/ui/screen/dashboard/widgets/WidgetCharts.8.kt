/*
 * Lays out a dashboard chart: chartContentBox drops rows with no positive value, derives a
 * shrunken drawing density and enlarged graph size from the row count, available space and zoom,
 * and hands everything to chartContentPlot inside a ScrollContainer. The remaining helpers map a
 * graph x position back to a row of the same filtered list, either to label an axis tick or to
 * choose the row under the pointer. The selection lives in the shared `selected` state, which
 * chartContentPointer updates through chartContentSelect on move and press events.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.kmp.ui.component.ScrollContainer
import io.github.koalaplot.core.animation.StartAnimationUseCase
import io.github.koalaplot.core.xygraph.AxisLabelScope
import io.github.koalaplot.core.xygraph.XYGraphPointerEventScope
import io.github.kormium.decimal.Decimal
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

// Members declared elsewhere in this file and used here:
//   @Composable private fun compactMoney(value: Decimal): String
//   private fun chartContentSelect(selected: MutableState<DashboardDatum?>, datum: DashboardDatum?)
//   @Composable private fun BoxScope.chartContentPlot(...)
@Composable
private fun BoxWithConstraintsScope.chartContentBox(
    data: List<DashboardDatum>,
    pieY: ScrollState,
    pieX: ScrollState,
    drawnByKey: Map<String, DashboardDatum>,
    pieZoom: MutableFloatState,
    zoomable: Boolean,
    style: DashboardChartStyle,
    noPieIntro: StartAnimationUseCase,
    primary: Color,
    colorIndices: Map<String, Int>,
    selected: MutableState<DashboardDatum?>,
    chartCoordinates: MutableState<LayoutCoordinates?>,
    pieBounds: MutableState<Rect?>,
    pieLabelBounds: SnapshotStateMap<String, Rect>,
    quantity: Boolean,
) {
    // Keep rows whose value, or whose drawn value, is positive.
    val chartData = data.filter { it.value > Decimal.ZERO || (drawnByKey[it.key]?.value ?: Decimal.ZERO) > Decimal.ZERO }
    // Shrink the chart density so crowded or small charts still fit.
    val segmentScale = chartData.size / 10f * (390.dp / maxWidth.coerceAtLeast(1.dp)) / pieZoom.floatValue
    // Height each label set needs, divided by the box height and the zoom; for example 8 rows in a
    // 300dp-high box at zoom 1 gives 240 / 300 = 0.8.
    val labelScale = when {
        chartData.size > 6 -> 240.dp
        chartData.size > 4 -> 200.dp
        else -> 180.dp
    } / maxHeight.coerceAtLeast(1.dp) / pieZoom.floatValue
    // Never below 1, so the chart is only ever shrunk; for 12 rows in a 390dp-wide box at zoom 1,
    // segmentScale is 1.2 and wins.
    val densityScale = max(1f, max(segmentScale, labelScale))
    val baseDensity = LocalDensity.current
    // Dividing the density by the scale makes each dp smaller in pixels, so more content fits; the
    // font scale is kept as is.
    val graphDensity = Density(baseDensity.density / densityScale, baseDensity.fontScale)
    // The graph is enlarged by the same factor in dp, so it still covers the box at the smaller
    // density; with the example above, 390dp becomes 468dp.
    val pieGraphSize = maxWidth * pieZoom.floatValue * densityScale
    val pieGraphHeight = maxHeight * pieZoom.floatValue * densityScale
    val stretch = if (chartData.size > 6) 1.3f else 1f
    // More than 6 rows keeps labelSmall but sets its line height to 16sp.
    val labelStyle = MaterialTheme.typography.labelSmall
        .takeUnless { chartData.size > 6 }
        ?: MaterialTheme.typography.labelSmall.copy(lineHeight = 16.sp)
    val labelWidthFactor = when {
        chartData.size > 6 -> 0.18f
        chartData.size > 4 -> 0.22f
        else -> 0.28f
    }
    // Clamped to 56..150dp; a 200dp-wide box with 3 rows gives exactly 56dp, and 390dp with 8 rows
    // gives 70.2dp.
    val labelWidth = (maxWidth * labelWidthFactor).coerceIn(56.dp, 150.dp)
    // Converted with the reduced graphDensity, so this pixel gap shrinks along with the chart.
    val labelSpace = with(graphDensity) { 10.dp.toPx() }
    // At least ONE, which also covers an empty list, so maxAmount is never zero.
    val maxAmount = (chartData.maxOfOrNull { it.value } ?: Decimal.ONE)
        .coerceAtLeast(Decimal.ONE)

    // Scroll states are passed only when zooming is on; otherwise both are null.
    ScrollContainer(
        modifier = Modifier.fillMaxSize(),
        scrollY = if (zoomable) pieY else null,
        scrollX = if (zoomable) pieX else null
    ) {
        chartContentPlot(
            pieX = pieX,
            zoomable = zoomable,
            pieY = pieY,
            graphDensity = graphDensity,
            data = chartData,
            pieGraphSize = pieGraphSize,
            pieGraphHeight = pieGraphHeight,
            style = style,
            labelSpace = labelSpace,
            stretch = stretch,
            labelWidth = labelWidth,
            noPieIntro = noPieIntro,
            drawnByKey = drawnByKey,
            maxAmount = maxAmount,
            primary = primary,
            colorIndices = colorIndices,
            selected = selected,
            chartCoordinates = chartCoordinates,
            pieBounds = pieBounds,
            pieLabelBounds = pieLabelBounds,
            labelStyle = labelStyle,
            quantity = quantity,
        )
    }
}

@Composable
private fun AxisLabelScope.chartContentAxisLabel(data: List<DashboardDatum>, value: Float) {
    // Only positions within 0.01 of a whole number get a label, so 2.004 names row 2 and 2.5 is
    // blank; an index outside the list also gives an empty label.
    val label = if (abs(value - value.roundToInt()) < 0.01f) {
        data.getOrNull(value.roundToInt())?.label.orEmpty()
    } else ""
    Text(
        text = label,
        modifier = Modifier.widthIn(max = 92.dp),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
private fun AxisLabelScope.chartContentAxisValue(max: Decimal, value: Float) {
    // The axis value goes through its string form into a Decimal and is multiplied by max; 0.5
    // with max 2000 formats 1000.
    Text(
        text = compactMoney(Decimal(value.toString()) * max),
        style = MaterialTheme.typography.labelSmall
    )
}

private fun SemanticsPropertyReceiver.chartContentDescription(zoomableDescription: String) {
    this.contentDescription = zoomableDescription
}

/**
 * Shares its index rule with chartContentAxisLabel, so the selected row matches the row labelled
 * at that position.
 */
private fun XYGraphPointerEventScope<Float, Float>.chartContentPointer(
    data: List<DashboardDatum>,
    selected: MutableState<DashboardDatum?>,
    event: PointerEvent
) {
    // Other pointer event types leave the selection as it is.
    if (event.type == PointerEventType.Move || event.type == PointerEventType.Press) {
        event.changes.firstOrNull()?.let {
            // scale turns the pixel position into graph units and x is rounded to the nearest row,
            // so 3.4 picks row 3; a position outside the list passes null to chartContentSelect.
            chartContentSelect(selected, data.getOrNull(scale(it.position).x.roundToInt()))
        }
    }
}
