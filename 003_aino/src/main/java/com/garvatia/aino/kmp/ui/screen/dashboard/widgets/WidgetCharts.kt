/*
 * Turns a dashboard widget's data into a pie, donut, bar or line chart, or into an empty-state
 * message when no plottable datum remains. WidgetChart filters and labels the items, then shows
 * them through DashboardChartCard and, while expanded is set, again in a full-size Dialog through
 * ExpandedWidgetChart. Both paths end in a separate ChartContent call, so each keeps its own zoom,
 * scroll and selection state. ChartContent chooses between a scrollable, zoomable PieChart and an
 * XYGraph with one X unit per datum, whose Y values are divided by the largest visible magnitude.
 * Pointer events, slice clicks and recorded label bounds set a single selected datum, which
 * DashboardChartTooltip draws at the last pointer position.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.animation.core.snap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardInterval
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.rememberDateTextProvider
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.koalaplot.core.style.KoalaPlotTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Light
import com.adamglin.phosphoricons.light.ArrowsInSimple
import com.adamglin.phosphoricons.light.ArrowsOutSimple
import com.adamglin.phosphoricons.light.CaretLeft
import com.adamglin.phosphoricons.light.CaretRight
import com.adamglin.phosphoricons.light.MagnifyingGlassMinus
import com.adamglin.phosphoricons.light.MagnifyingGlassPlus
import com.garvatia.aino.utils.decimalDiv
import io.github.koalaplot.core.animation.StartAnimationUseCase
import io.github.koalaplot.core.bar.DefaultVerticalBar
import io.github.koalaplot.core.bar.VerticalBarPlot
import io.github.koalaplot.core.gestures.GestureConfig
import io.github.koalaplot.core.line.LinePlot
import io.github.koalaplot.core.pie.DefaultSlice
import io.github.koalaplot.core.pie.PieChart
import io.github.koalaplot.core.style.LineStyle
import io.github.koalaplot.core.util.ExperimentalKoalaPlotApi
import io.github.koalaplot.core.xygraph.DefaultPoint
import io.github.koalaplot.core.xygraph.FloatLinearAxisModel
import io.github.koalaplot.core.xygraph.XYGraph
import io.github.koalaplot.core.xygraph.rememberAxisContent
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import io.github.kormium.decimal.RoundingMode
import androidx.compose.material3.Surface
import androidx.compose.foundation.layout.fillMaxHeight
import com.adamglin.phosphoricons.light.X
import androidx.compose.foundation.layout.padding

/**
 * Series colours of the widget charts, in the order of DashboardWidgetColor's entries (green, blue,
 * amber, rose, purple); slices and bars take them in turn.
 */
private val DashboardChartColors = listOf(
    Color(0xFF2E7D32),
    Color(0xFF1565C0),
    Color(0xFFF9A825),
    Color(0xFFC2185B),
    Color(0xFF6A1B9A),
)

/**
 * The empty message and title default to string resources, and the calendar defaults to
 * LocalCalendar, so callers can pass only items and style.
 */
@Composable
fun WidgetChart(
    items: List<DashboardDatum>,
    style: DashboardChartStyle,
    modifier: Modifier = Modifier,
    quantity: Boolean = false,
    color: DashboardWidgetColor = DashboardWidgetColor.DEFAULT,
    emptyMessage: String = stringResource(TextKey.no_chart_data),
    emptyDetail: String = "",
    interval: DashboardInterval? = null,
    title: String = stringResource(TextKey.chart),
    calendar: CalendarType = LocalCalendar.current,
) {
    // The date provider, chartText and otherLabel are keys of the data block below, so labels are
    // rebuilt when the calendar or any of these strings change.
    val dateTextProvider = rememberDateTextProvider(calendar)
    val chartText = DashboardChartText(
        seasons = listOf(
            stringResource(TextKey.spring),
            stringResource(TextKey.summer),
            stringResource(TextKey.autumn),
            stringResource(TextKey.winter),
        ),
        quarter = stringResource(TextKey.quarter),
        week = stringResource(TextKey.week),
    )
    val otherLabel = stringResource(TextKey.other)
    // A datum is kept only if its value is finite and its secondary value is either absent or
    // finite.
    val data = remember(items, interval, calendar, dateTextProvider, chartText, otherLabel) {
        // Drop points with non-finite values and give dated or "other" points their display label.
        items
            .filter { it.value.isFinite() && (it.secondaryValue?.isFinite() ?: true) }
            .map { item ->
                val date = item.date
                when {
                    // The first matching branch wins, so a dated item under an interval gets its
                    // date label even if its key is "other".
                    interval != null && date != null -> item.copy(
                        label = dashboardChartLabel(date, interval, calendar, dateTextProvider, chartText),
                    )
                    // This branch is reached only by undated items or when no interval is given.
                    item.key == "other" -> item.copy(label = otherLabel)
                    else -> item
                }
            }
    }
    // The plots draw drawn, while data drives colours, labels, selection and the visible range, so
    // both lists are passed on together.
    val drawn = animatedDashboardData(data)

    // The check runs on the filtered list, so items whose values are all non-finite also produce
    // the empty message.
    if (data.isEmpty()) {
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(emptyMessage, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            // The 8 dp gap and the detail line appear only when emptyDetail has non-whitespace
            // text.
            if (!emptyDetail.isBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    emptyDetail,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Returning here means empty data composes no card, no expanded state and no dialog.
        return
    }

    // This is plain remember rather than rememberSaveable, so the dialog is closed again after the
    // composition is recreated.
    var expanded by remember { mutableStateOf(false) }
    // The theme's animation spec is snap, so the plotting library adds no eased transition of its
    // own.
    KoalaPlotTheme(animationSpec = snap()) {
        DashboardChartCard(
            data = data,
            drawn = drawn,
            style = style,
            quantity = quantity,
            color = color,
            modifier = modifier,
            onExpand = { expanded = true },
        )
    }

    if (expanded) {
        Dialog(
            onDismissRequest = remember { { expanded = false } },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The dialog gets the same data and drawn lists, but its ChartContent state is
            // separate from the card's, so zoom and selection do not carry over.
            ExpandedWidgetChart(
                title = title,
                data = data,
                drawn = drawn,
                style = style,
                quantity = quantity,
                color = color,
                onClose = { expanded = false },
            )
        }
    }
}

@OptIn(ExperimentalKoalaPlotApi::class)
@Composable
private fun ChartContent(
    data: List<DashboardDatum>, drawn: List<DashboardDatum>, style: DashboardChartStyle, quantity: Boolean,
    color: DashboardWidgetColor, modifier: Modifier, onExpand: (() -> Unit)? = null
) {
    val zoomableDescription = stringResource(TextKey.zoomable_chart)
    // DEFAULT and GREEN share the first colour; primary fills the bars, the main line, the XY
    // tooltip and the incoming legend swatch.
    val primary = when (color) {
        DashboardWidgetColor.DEFAULT, DashboardWidgetColor.GREEN -> DashboardChartColors[0]
        DashboardWidgetColor.BLUE -> DashboardChartColors[1]
        DashboardWidgetColor.AMBER -> DashboardChartColors[2]
        DashboardWidgetColor.ROSE -> DashboardChartColors[3]
        DashboardWidgetColor.PURPLE -> DashboardChartColors[4]
    }
    // The selection is keyed on data, so a new list drops a selection that may no longer exist in
    // it.
    var selected by remember(data) { mutableStateOf<DashboardDatum?>(null) }
    var pointerPosition by remember { mutableStateOf<Offset?>(null) }
    var chartCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var pieBounds by remember { mutableStateOf<Rect?>(null) }
    // Label rectangles are stored in the chart area's coordinates under each datum's key; the map
    // is recreated when the key list changes, so labels of removed slices do not linger.
    val pieLabelBounds = remember(data.map { it.key }) { mutableStateMapOf<String, Rect>() }
    // Pie or donut is used only when every value is non-negative and no datum has a secondary
    // value. Otherwise the XY graph is used, which draws anything but BAR as a line, so a PIE
    // widget containing -5 shows a line chart.
    val donut = style in setOf(DashboardChartStyle.DONUT, DashboardChartStyle.PIE) &&
        data.all { it.value >= Decimal.ZERO } && data.none { it.secondaryValue != null }
    // rememberUpdatedState lets the pointer loop, which pointerInput(Unit) starts only once,
    // always call the newest lambda and read the current data, donut flag and bounds without
    // restarting.
    val observePointer by rememberUpdatedState<(PointerEvent) -> Unit> { event ->
        val position = event.changes.firstOrNull()?.position
        pointerPosition = position
        // An Exit event or a missing position clears the selection in both chart kinds; for XY
        // charts nothing else in this handler selects.
        if (event.type == PointerEventType.Exit || position == null) {
            selected = null
        } else if (donut) {
            // Pie slices are hit through their labels; leaving the pie clears the selection.
            val labelHit = data.firstOrNull { pieLabelBounds[it.key]?.contains(position) == true }
            if (labelHit != null) {
                selected = labelHit
            } else if (pieBounds?.contains(position) != true) {
                selected = null
            }
        }
    }
    val keys = remember(data) { data.map { it.key } }
    val drawnByKey = remember(drawn) { drawn.associateBy { it.key } }
    // The colour index is the datum's position among the keys; slices take it modulo the five
    // colours, so index 5 reuses the first colour.
    val colorIndices = remember(keys) { keys.withIndex().associate { it.value to it.index } }
    // The saver stores only the view range's start and end. On restore it builds a new axis for
    // the current data.size and reapplies that range; keying on keys makes a changed key list
    // start from a fresh axis.
    val axisSaver = remember(keys) {
        listSaver<FloatLinearAxisModel, Float>(
            save = { listOf(it.viewRange.value.start, it.viewRange.value.endInclusive) },
            restore = { saved -> dashboardChartAxis(data.size).also { it.setViewRange(saved[0]..saved[1]) } },
        )
    }
    val x = rememberSaveable(keys, saver = axisSaver) { dashboardChartAxis(data.size) }
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Both plots start with ExecutionType.None, so they appear at once instead of playing an intro
    // animation.
    val noBarIntro = remember { StartAnimationUseCase(StartAnimationUseCase.ExecutionType.None, snap()) }
    val noPieIntro = remember { StartAnimationUseCase(StartAnimationUseCase.ExecutionType.None, snap(), snap()) }
    val view by x.viewRange
    // extent is the width of the visible range in index units; the full view is data.size wide.
    val extent = view.endInclusive - view.start
    var pieZoom by rememberSaveable(keys) { mutableFloatStateOf(1f) }
    val pieX = rememberScrollState()
    val pieY = rememberScrollState()
    val scope = rememberCoroutineScope()
    // The 0.01 margins absorb float rounding, so a fully reset view does not count as zoomed.
    val zoomed = if (donut) pieZoom > 1.01f else extent < data.size - 0.01f
    // 12 points with an extent of 6 give a zoom of 2.0; the label rounds to one decimal, so 1.44
    // shows as "1.4×".
    val zoom = if (donut) pieZoom else data.size / extent
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // Horizontal navigation is meaningful only for the X-axis series; a pie/donut has no range to pan.
            if (!donut) {
                // Mirrored for RTL so "previous" points against the reading direction.
                val previousIcon = if (rtl) PhosphorIcons.Light.CaretRight else PhosphorIcons.Light.CaretLeft
                // Enabled only while the view start is more than 0.01 above the start of the full
                // range, so the button greys out at the first datum.
                ChartButton(
                    icon = previousIcon, label = stringResource(TextKey.previous_range),
                    enabled = view.start > x.range.start + 0.01f
                ) { x.pan(-0.65f) }
                val nextIcon = if (rtl) PhosphorIcons.Light.CaretLeft else PhosphorIcons.Light.CaretRight
                // Enabled only while the view end is more than 0.01 below the end of the full
                // range.
                ChartButton(
                    icon = nextIcon, label = stringResource(TextKey.next_range),
                    enabled = view.endInclusive < x.range.endInclusive - 0.01f
                ) { x.pan(0.65f) }
            }
            Spacer(Modifier.weight(1f))
            if (zoomed) {
                // Show the current zoom factor so the user can tell how far in they are.
                Text(
                    "${(zoom * 10).roundToInt() / 10f}×",
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            ChartButton(
                icon = PhosphorIcons.Light.MagnifyingGlassMinus, label = stringResource(TextKey.chart_zoom_out),
                enabled = zoomed
            ) {
                // The pie factor divides by 1.2 and never drops below 1, for example 1.44 to 1.2
                // to 1.0; the XY axis zooms by 1/1.2 about pivot 0.5.
                if (donut) pieZoom = maxOf(1f, pieZoom / 1.2f) else x.zoom(1f / 1.2f, 0.5f)
            }
            ChartButton(
                icon = PhosphorIcons.Light.MagnifyingGlassPlus, label = stringResource(TextKey.chart_zoom_in),
                enabled = if (donut) pieZoom < 8f else extent > minOf(2f, data.size.toFloat()) + 0.01f
            ) {
                if (donut) pieZoom = minOf(8f, pieZoom * 1.2f) else x.zoom(1.2f, 0.5f)
            }
            // Reset restores the full axis range, the pie zoom and its scroll position together.
            ChartButton(
                icon = PhosphorIcons.Light.ArrowsInSimple, label = stringResource(TextKey.chart_reset),
                enabled = zoomed || pieX.value > 0 || pieY.value > 0
            ) {
                // Every reset step runs whichever chart is shown; setViewRange(x.range) restores
                // the full extent.
                x.setViewRange(x.range)
                pieZoom = 1f
                selected = null
                // animateScrollTo suspends, so each scroll runs in its own coroutine and both move
                // at the same time.
                scope.launch { pieX.animateScrollTo(0) }
                scope.launch { pieY.animateScrollTo(0) }
            }
            // Only the card passes onExpand, so the expand button never appears inside the dialog.
            onExpand?.let {
                ChartButton(
                    icon = PhosphorIcons.Light.ArrowsOutSimple, label = stringResource(TextKey.expand_chart),
                    onClick = it
                )
            }
        }
        // weight(1f) gives the chart area all the height left by the toolbar and legend. The
        // stored coordinates are the frame for pie and label bounds, the same frame as the pointer
        // positions this modifier receives.
        val chartModifier = Modifier.fillMaxWidth().weight(1f).testTag("dashboard-chart-area")
            .onGloballyPositioned { chartCoordinates = it }
            .pointerInput(Unit) {
                // Keyed on Unit, the loop runs for as long as the modifier is attached. It reads
                // events without consuming them, so slice clicks and graph gestures still receive
                // them.
                awaitPointerEventScope {
                    while (true) {
                        observePointer(awaitPointerEvent())
                    }
                }
            }
        Box(modifier = chartModifier, contentAlignment = Alignment.TopStart) {
            if (donut) {
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // The pie's side is the smaller of the area's width and height times pieZoom:
                    // factor 2 on a 300 by 200 dp area gives a 400 dp square, which the scroll box
                    // pans.
                    val pieSize = minOf(maxWidth, maxHeight) * pieZoom
                    // A zoomed pie is larger than the chart area and scrolls in both directions.
                    Box(
                        Modifier.fillMaxSize()
                            .horizontalScroll(pieX, enabled = zoomed)
                            .verticalScroll(pieY, enabled = zoomed),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Slice sizes come from drawn, matched by key; a key missing from drawn
                        // falls back to the datum in data.
                        PieChart(
                            values = data.map { (drawnByKey[it.key] ?: it).value.toFloat() },
                            modifier = Modifier.size(pieSize).onGloballyPositioned { coordinates ->
                                pieBounds = chartCoordinates?.takeIf { it.isAttached }?.localBoundingBoxOf(coordinates)
                            },
                            slice = { index ->
                                DefaultSlice(
                                    color = DashboardChartColors[(colorIndices[data[index].key] ?: 0) % DashboardChartColors.size],
                                    clickable = true,
                                    onClick = { selected = data[index] },
                                )
                            },
                            label = { index ->
                                Text(
                                    data[index].label,
                                    style = MaterialTheme.typography.labelSmall,
                                    modifier = Modifier.onGloballyPositioned { coordinates ->
                                        chartCoordinates?.takeIf { it.isAttached }?.let {
                                            // Each label's rectangle is recorded in the chart
                                            // area's frame, so the hit test in observePointer can
                                            // compare it directly with pointer positions.
                                            pieLabelBounds[data[index].key] = it.localBoundingBoxOf(coordinates)
                                        }
                                    },
                                )
                            },
                            holeSize = if (style == DashboardChartStyle.DONUT) 0.55f else 0f,
                            startAnimationUseCase = noPieIntro,
                        )
                    }
                }
            } else {
                // visible holds the indices whose positions lie inside the view: a view of
                // 2.3..7.8 over 12 points gives indices 3 to 7, subList(3, 8). Both ends are
                // clamped to the list.
                val visible = data.subList(
                    ceil(view.start).toInt().coerceIn(data.indices),
                    (floor(view.endInclusive).toInt() + 1).coerceIn(1, data.size),
                )
                // The Y scale follows the visible slice of the series, normalised by its largest magnitude.
                val targetMax = visible.maxOf { maxOf(it.value.abs(), (it.secondaryValue ?: Decimal.ZERO).abs()) }
                    .coerceAtLeast(Decimal.ONE)
                // targetLow is zero, or else the most negative visible value as a fraction of
                // targetMax.
                val targetLow = decimalDiv(
                    minOf(Decimal.ZERO, visible.minOf { minOf(it.value, it.secondaryValue ?: Decimal.ZERO) }),
                    targetMax,
                )
                // targetHigh is at least 0.1, so a slice with only zero or negative values still
                // keeps room above the axis. Visible values 50, -20 and 200 give a max of 200, a
                // low of -0.1 and a high of 1.
                val targetHigh = maxOf(
                    Decimal("0.1"),
                    decimalDiv(visible.maxOf { maxOf(it.value, it.secondaryValue ?: Decimal.ZERO) }, targetMax),
                )
                // The three scale values travel through animatedDashboardData as data and are read
                // back by position, so the order max, low, high must match the indices 0, 1, 2
                // below.
                val scale = animatedDashboardData(
                    listOf(
                        DashboardDatum("max", "", targetMax),
                        DashboardDatum("low", "", targetLow),
                        DashboardDatum("high", "", targetHigh),
                    ),
                    true,
                )
                val max = scale[0].value.coerceAtLeast(Decimal.ONE)
                val low = scale[1].value
                val high = scale[2].value
                // The Y axis runs from low times 1.1 to high times 1.15, so -0.1 and 1 give
                // -0.11..1.15; a new axis model is built whenever either bound changes.
                val y = remember(low, high) {
                    FloatLinearAxisModel(
                        low.times(Decimal("1.1")).toFloat()..high.times(Decimal("1.15")).toFloat()
                    )
                }
                // Axis positions are rounded to the nearest index, and positions with no datum get
                // no label.
                val xLabels = rememberAxisContent({ index: Float ->
                    data.getOrNull(index.roundToInt())?.let {
                        Text(it.label, style = MaterialTheme.typography.labelSmall)
                    }
                })
                // Tick labels undo the normalisation: a tick at 0.5 with max 200 reads "100".
                val yLabels = rememberAxisContent({ value: Float ->
                    Text((max.toFloat() * value).roundToInt().toString(), style = MaterialTheme.typography.labelSmall)
                })
                // Only horizontal panning is allowed, and only while zoomed; the Y pan and zoom
                // are off, so the normalised Y scale is set only by the code above.
                val gestureConfig = GestureConfig(
                    panXEnabled = zoomed, panYEnabled = false, zoomYEnabled = false, independentZoomEnabled = true,
                )
                // The graph's own pointer handler only clears the selection when the pointer
                // leaves.
                XYGraph(
                    x, y, xLabels, yLabels,
                    modifier = Modifier.fillMaxSize().semantics { contentDescription = zoomableDescription },
                    gestureConfig = gestureConfig,
                    onPointerEvent = { event ->
                        if (event.type == PointerEventType.Exit || data.isEmpty()) selected = null
                    },
                ) {
                    if (style == DashboardChartStyle.BAR) {
                        // Bars sit at integer index positions, the same positions the X labels
                        // read from data, with heights divided by the animated max.
                        VerticalBarPlot(
                            xData = drawn.indices.map { it.toFloat() },
                            yData = drawn.map { decimalDiv(it.value, max).toFloat() },
                            bar = { DefaultVerticalBar(SolidColor(primary)) },
                            startAnimationUseCase = noBarIntro,
                        )
                    } else {
                        // The line uses the same positions and normalisation as the bars would.
                        LinePlot(
                            data = drawn.mapIndexed { index, datum ->
                                DefaultPoint(index.toFloat(), decimalDiv(datum.value, max).toFloat())
                            },
                            lineStyle = LineStyle(SolidColor(primary), 2.dp),
                        )
                    }
                    if (data.any { it.secondaryValue != null }) {
                        // Secondary points keep their original index, so datums without a
                        // secondary value leave a gap instead of shifting the line; its colour
                        // matches the outgoing legend swatch.
                        LinePlot(
                            data = drawn.mapIndexedNotNull { index, datum ->
                                datum.secondaryValue?.let { DefaultPoint(index.toFloat(), decimalDiv(it, max).toFloat()) }
                            },
                            lineStyle = LineStyle(SolidColor(DashboardChartColors[3]), 2.dp),
                        )
                    }
                }
            }
            // The tooltip fills the chart box and gets the last pointer position; for a pie it
            // uses the slice's own colour.
            selected?.let { point ->
                DashboardChartTooltip(
                    point,
                    quantity,
                    if (donut) {
                        // This is the same modulo lookup the slices use, so the tooltip colour
                        // always matches the selected slice.
                        DashboardChartColors[(colorIndices[point.key] ?: 0) % DashboardChartColors.size]
                    } else {
                        primary
                    },
                    pointerPosition,
                    Modifier.matchParentSize(),
                )
            }
        }
        // Two-series charts get a legend for the incoming and outgoing colours.
        if (data.any { it.secondaryValue != null }) {
            // The swatch colours repeat primary and DashboardChartColors[3] from the two line
            // plots.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(9.dp).background(primary, RoundedCornerShape(3.dp)))
                Text(stringResource(TextKey.incoming), style = MaterialTheme.typography.labelSmall)
                Box(Modifier.size(9.dp).background(DashboardChartColors[3], RoundedCornerShape(3.dp)))
                Text(stringResource(TextKey.outgoing), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

// Small icon button; shows the hand cursor on hover only while enabled.
@Composable
private fun ChartButton(icon: ImageVector, label: String, enabled: Boolean = true, onClick: () -> Unit) {
    // The label is also the icon's content description, so every button is announced by its
    // action.
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(30.dp).then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
        enabled = enabled,
    ) { Icon(icon, contentDescription = label) }
}

/**
 * Formats a compact dashboard amount: [value] divided by [divisor], truncated to one decimal place.
 */
fun compactDashboardAmount(value: Decimal, divisor: Decimal): String =
    value.div(divisor, 1, RoundingMode.DOWN).toPlainString()

// Abbreviates large amounts with billion, million or thousand suffixes.
@Composable
private fun compactMoney(value: Decimal): String = when {
    // Thresholds compare the absolute value, so negative amounts compact too: -2,500,000 uses the
    // millions text with "-2.5", and 1,234,567 gives "1.2".
    value.abs() >= Decimal.of(1_000_000_000) -> stringResource(TextKey.chart_billions, compactDashboardAmount(value, Decimal.of(1_000_000_000)))
    value.abs() >= Decimal.of(1_000_000) -> stringResource(TextKey.chart_millions, compactDashboardAmount(value, Decimal.of(1_000_000)))
    value.abs() >= Decimal.of(1_000) -> stringResource(TextKey.chart_thousands, compactDashboardAmount(value, Decimal.of(1_000)))
    else -> dashboardQuantityText(value)
}

// The chart as the widget card shows it, with the expand button when the card can be expanded.
@Composable
private fun DashboardChartCard(
    data: List<DashboardDatum>, drawn: List<DashboardDatum>, style: DashboardChartStyle, quantity: Boolean,
    color: DashboardWidgetColor, modifier: Modifier, onExpand: () -> Unit
) {
    // Passing onExpand is what makes ChartContent show the expand button on the card.
    ChartContent(data, drawn, style, quantity, color, modifier, onExpand)
}

// The same chart in the expanded dialog: its title and a close button above it.
@Composable
private fun ExpandedWidgetChart(
    title: String, data: List<DashboardDatum>, drawn: List<DashboardDatum>, style: DashboardChartStyle,
    quantity: Boolean, color: DashboardWidgetColor, onClose: () -> Unit
) {
    // With the platform default width off, these fractions of the dialog window set the expanded
    // chart's size.
    Surface(
        modifier = Modifier.fillMaxWidth(0.9f).fillMaxHeight(0.85f),
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                ChartButton(icon = PhosphorIcons.Light.X, label = stringResource(TextKey.close_expanded_chart), onClick = onClose)
            }
            // weight(1f) gives the chart all the height below the title row; no onExpand is
            // passed, so no expand button appears here.
            ChartContent(data, drawn, style, quantity, color, Modifier.weight(1f))
        }
    }
}
/**
 * Forwards to the imported infix extension of the same name, so the two-argument calls in this
 * file resolve here.
 */
private fun decimalDiv(value: Decimal, divisor: Decimal): Decimal = value decimalDiv divisor
