/*
 * Draws the per-slice pieces of a dashboard pie chart. Each slice function looks up the datum at
 * its index in positive and draws nothing when the index is out of range. Labels and connectors
 * pick their color with the same modulo lookup into dashboardChartColors, so a slice's label value
 * and its connector share one color. Each label hands its layout coordinates to storeLabelBounds,
 * together with the shared chart coordinates and the bounds map, and a click hands the datum to
 * toggleSelected with the selected state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.kmp.ui.component.formatCurrency
import io.github.koalaplot.core.pie.LabelConnectorScope
import io.github.kormium.decimal.Decimal

// Slice label, slice label connector and empty-chart placeholder of the dashboard pie chart.
@Composable
private fun sliceLabel(
    positive: List<DashboardDatum>,
    drawnByKey: Map<String, DashboardDatum>,
    colorIndices: Map<String, Int>,
    pieLabelBounds: SnapshotStateMap<String, Rect>,
    chartCoordinates: MutableState<LayoutCoordinates?>,
    selected: MutableState<DashboardDatum?>,
    quantity: Boolean,
    labelWidth: Dp,
    labelStyle: TextStyle,
    index: Int,
) {
    // An index past the end of positive yields no label at all.
    positive.getOrNull(index)?.let { point ->
        val sliceColor = dashboardChartColors[(colorIndices[point.key] ?: 0) % dashboardChartColors.size]
        // Because clickable is applied before padding, the padded area is part of the clickable
        // region.
        val labelModifier = Modifier
            .width(labelWidth)
            .onGloballyPositioned { coordinates ->
                storeLabelBounds(chartCoordinates, pieLabelBounds, point, coordinates)
            }
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable { toggleSelected(point, selected) }
            .padding(horizontal = 3.dp, vertical = if (positive.size > 6) 0.dp else 2.dp)
        // With more than six slices, labels drop their vertical padding and the name is limited to
        // one line, which keeps crowded charts compact.
        Column(
            modifier = labelModifier,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = point.label,
                style = labelStyle,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (positive.size > 6) 1 else 2,
            )
            // The value is looked up by key in drawnByKey rather than taken from positive, and
            // shows zero when that key is absent.
            Text(
                text = dashboardValueText(drawnByKey[point.key]?.value ?: Decimal.ZERO, quantity, false),
                style = labelStyle,
                color = sliceColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun sliceConnector(
    pieChart: LabelConnectorScope,
    positive: List<DashboardDatum>,
    colorIndices: Map<String, Int>,
    stretch: Float,
    index: Int,
) {
    // An out-of-range index draws no connector.
    val point = positive.getOrNull(index) ?: return
    DashboardLabelConnector(
        pieChart,
        dashboardChartColors[(colorIndices[point.key] ?: 0) % dashboardChartColors.size],
        stretch,
    )
}

/** Placeholder center text for an empty chart. */
@Composable
private fun emptyChartLabel(
    pieChart: BoxScope,
    positive: List<DashboardDatum>,
    @Suppress("UnusedParameter") contentPadding: PaddingValues,
) {
    // The placeholder appears only when there are no positive data, and contentPadding is not
    // used.
    if (positive.isEmpty()) {
        // Shows zero formatted as currency, centered through the BoxScope of the chart.
        Text(
            text = formatCurrency(Decimal.ZERO),
            modifier = with(pieChart) { Modifier.align(Alignment.Center) },
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
