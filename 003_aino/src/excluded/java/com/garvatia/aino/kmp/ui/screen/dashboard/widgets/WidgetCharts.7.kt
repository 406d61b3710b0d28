/*
 * Draws dashboard data as a pie or donut chart with koalaplot's PieChart. PieChartScrollContent
 * wraps the chart in a box that scrolls both ways and swaps in a different LocalDensity, then
 * calls PieChartContent. PieChartContent turns each datum in the positive list into a slice
 * fraction and builds the slice, label, connector and center composables, each keyed by index into
 * that same list. The selection, chart coordinates, pie bounds and label bounds state holders are
 * handed to both slice and label content, so they share that state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.utils.decimalDiv
import io.github.koalaplot.core.animation.StartAnimationUseCase
import io.github.koalaplot.core.pie.LabelConnectorScope
import io.github.koalaplot.core.pie.PieChart
import io.github.koalaplot.core.pie.PieSliceScope
import io.github.kormium.decimal.Decimal

@Composable
private fun PieChartContent(
    positive: List<DashboardDatum>,
    pieWidth: Dp,
    height: Dp,
    chartStyle: DashboardChartStyle,
    labelSpacing: Float,
    stretch: Float,
    labelWidth: Dp,
    chartIntro: StartAnimationUseCase,
    drawnByKey: Map<String, DashboardDatum>,
    drawnTotal: Decimal,
    primary: Color,
    paletteIndexByName: Map<String, Int>,
    selected: MutableState<SelectedCatalogEntry?>,
    chartCoordinates: MutableState<LayoutCoordinates?>,
    pieBounds: MutableState<Rect?>,
    pieLabelBounds: SnapshotStateMap<Int, Rect>,
    labelTextStyle: TextStyle,
    quantitySlices: Boolean,
) {
    // An empty list still gives PieChart one value, so the chart has one full slice to draw.
    val values = if (positive.isEmpty()) {
        listOf(1f)
    } else {
        // Each slice is the datum's drawn value (looked up by key, zero if absent) divided by
        // drawnTotal, e.g. 25 of 100 gives 0.25; the 1e-7 floor keeps every value above zero, one
        // per entry of positive, so chart indexes line up with the list.
        positive.map { ch ->
            val y = drawnByKey[ch.key]?.value ?: Decimal.ZERO
            decimalDiv(y, drawnTotal).toFloat().coerceAtLeast(1e-7f)
        }
    }
    // PieChart calls this per slice with its index; the PieSliceScope receiver is passed on
    // explicitly as this.
    val pieSlice: @Composable (PieSliceScope.(Int) -> Unit) = { index ->
        PieChartSliceContent(
            positive,
            primary,
            paletteIndexByName,
            selected,
            chartCoordinates,
            pieBounds,
            this,
            index
        )
    }
    // Labels get the same index, so they must read the same positive list as the values above.
    val pieLabel: @Composable (Int) -> Unit = { index ->
        PieChartLabelContent(
            positive,
            paletteIndexByName,
            labelWidth,
            pieLabelBounds,
            selected,
            chartCoordinates,
            labelTextStyle,
            drawnByKey,
            quantitySlices,
            index
        )
    }
    // The connector receives the LabelConnectorScope receiver and the stretch factor used for
    // label placement.
    val pieConnector: @Composable (LabelConnectorScope.(Int) -> Unit) = { index ->
        PieChartConnectorContent(positive, paletteIndexByName, stretch, this, index)
    }
    val pieCenter: @Composable (BoxScope.(PaddingValues) -> Unit) = {
        PieChartCenterContent(positive, this, it)
    }
    // PIE style passes 0 to PieChart here; every other style passes 0.65.
    val arcWidth = if (chartStyle == DashboardChartStyle.PIE) 0f else 0.65f
    // Remembered, so the positions object is rebuilt only when labelSpacing or stretch changes.
    val slicePadding = remember(labelSpacing, stretch) {
        DonutLabelPositions(labelSpacing, stretch)
    }
    // Diameter fits both the width left after labels and the height, e.g. width 400dp, labels
    // 100dp, height 300dp: 400 - 160 - 24 = 216, 300 - 104 = 196, so 196dp; tiny containers still
    // get 66dp.
    val effectivePieDiameter = minOf(pieWidth - labelWidth * 1.6f - 24.dp, height - 104.dp)
        .coerceAtLeast(66.dp)

    PieChart(
        values,
        slicePadding,
        Modifier
            .width(pieWidth)
            .height(height),
        pieSlice,
        pieLabel,
        pieConnector,
        arcWidth,
        pieCenter,
        65.dp,
        effectivePieDiameter,
        true,
        chartIntro,
    )
}

@Composable
private fun PieChartScrollContent(
    pieScrollX: ScrollState,
    isDesktop: Boolean,
    pieScrollY: ScrollState,
    dashboardLinearChartDensity: Density,
    positive: List<DashboardDatum>,
    pieWidth: Dp,
    height: Dp,
    chartStyle: DashboardChartStyle,
    labelSpacing: Float,
    stretch: Float,
    labelWidth: Dp,
    chartIntro: StartAnimationUseCase,
    drawnByKey: Map<String, DashboardDatum>,
    drawnTotal: Decimal,
    primary: Color,
    paletteIndexByName: Map<String, Int>,
    selected: MutableState<SelectedCatalogEntry?>,
    chartCoordinates: MutableState<LayoutCoordinates?>,
    pieBounds: MutableState<Rect?>,
    pieLabelBounds: SnapshotStateMap<Int, Rect>,
    labelTextStyle: TextStyle,
    quantitySlices: Boolean,
) {
    // Scrolling is on only when isDesktop is true; the caller owns both scroll states.
    Box(
        modifier = Modifier
            .horizontalScroll(pieScrollX, enabled = isDesktop)
            .verticalScroll(pieScrollY, enabled = isDesktop),
    ) {
        // The density override covers only the chart, so its dp sizes and text resolve against
        // that density.
        CompositionLocalProvider(LocalDensity provides dashboardLinearChartDensity) {
            PieChartContent(
                positive,
                pieWidth,
                height,
                chartStyle,
                labelSpacing,
                stretch,
                labelWidth,
                chartIntro,
                drawnByKey,
                drawnTotal,
                primary,
                paletteIndexByName,
                selected,
                chartCoordinates,
                pieBounds,
                pieLabelBounds,
                labelTextStyle,
                quantitySlices,
            )
        }
    }
}
