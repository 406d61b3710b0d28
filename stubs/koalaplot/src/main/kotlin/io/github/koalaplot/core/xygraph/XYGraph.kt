// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.xygraph

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import io.github.koalaplot.core.gestures.GestureConfig
import kotlin.math.roundToInt

/** A point of an XY plot. */
data class DefaultPoint<X, Y>(val x: X, val y: Y)

/** Receiver of an axis label composable. */
interface AxisLabelScope

private object AxisLabelScopeInstance : AxisLabelScope

/** What an axis shows: one label composable per major tick value. */
class AxisContent<T>(val labels: @Composable AxisLabelScope.(T) -> Unit)

@Composable
fun <T> rememberAxisContent(labels: @Composable AxisLabelScope.(T) -> Unit): AxisContent<T> {
    val current = rememberUpdatedState(labels)
    return remember { AxisContent { value -> current.value(this, value) } }
}

/** Receiver of the plots inside an [XYGraph]: the axes and the plot area's size in pixels. */
interface XYGraphScope<X, Y> {
    val xAxisModel: AxisModel<X>
    val yAxisModel: AxisModel<Y>
    val plotSize: Size

    /** Where ([x], [y]) lands in the plot area, in pixels from its top-left corner. */
    fun offsetOf(x: X, y: Y): Offset =
        Offset(xAxisModel.fractionOf(x) * plotSize.width, (1f - yAxisModel.fractionOf(y)) * plotSize.height)
}

/** Receiver of [XYGraph]'s pointer events: turns pointer positions back into axis values. */
interface XYGraphPointerEventScope<X, Y> {
    fun scale(offset: Offset): DefaultPoint<X, Y>
}

private class GraphScope<X, Y>(
    override val xAxisModel: AxisModel<X>,
    override val yAxisModel: AxisModel<Y>,
    override val plotSize: Size,
) : XYGraphScope<X, Y>, XYGraphPointerEventScope<X, Y> {
    override fun scale(offset: Offset): DefaultPoint<X, Y> = DefaultPoint(
        xAxisModel.valueAt(if (plotSize.width > 0f) offset.x / plotSize.width else 0f),
        yAxisModel.valueAt(if (plotSize.height > 0f) 1f - offset.y / plotSize.height else 0f),
    )
}

/**
 * A graph with Y labels on the start side, X labels below and the plots of [content] in between,
 * over grid lines at the major ticks. Dragging pans and the mouse wheel zooms as [gestureConfig]
 * allows; every pointer event over the plot area also goes to [onPointerEvent].
 */
@Composable
fun <X, Y> XYGraph(
    xAxisModel: AxisModel<X>,
    yAxisModel: AxisModel<Y>,
    xAxisContent: AxisContent<X>,
    yAxisContent: AxisContent<Y>,
    modifier: Modifier = Modifier,
    gestureConfig: GestureConfig = GestureConfig(),
    onPointerEvent: (XYGraphPointerEventScope<X, Y>.(PointerEvent) -> Unit)? = null,
    content: @Composable XYGraphScope<X, Y>.() -> Unit,
) {
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    val currentConfig = rememberUpdatedState(gestureConfig)
    val currentOnPointerEvent = rememberUpdatedState(onPointerEvent)
    SubcomposeLayout(modifier) { constraints ->
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else 300.dp.roundToPx()
        val height = if (constraints.hasBoundedHeight) constraints.maxHeight else 200.dp.roundToPx()
        val loose = Constraints(maxWidth = width, maxHeight = height)
        val gap = 4.dp.roundToPx()
        // Label sizes bound the plot area, and the ticks follow from the plot area's size.
        val xFirst = xAxisModel.majorTicks(width.toFloat(), density)
        val xLabelHeight = subcompose("x-measure") { xFirst.forEach { xAxisContent.labels(AxisLabelScopeInstance, it) } }
            .map { it.measure(loose) }.maxOfOrNull { it.height } ?: 0
        val plotHeight = (height - xLabelHeight - gap).coerceAtLeast(0)
        val yTicks = yAxisModel.majorTicks(plotHeight.toFloat(), density)
        val yLabels = subcompose("y") { yTicks.forEach { yAxisContent.labels(AxisLabelScopeInstance, it) } }
            .map { it.measure(loose) }
        val yLabelWidth = yLabels.maxOfOrNull { it.width } ?: 0
        val plotWidth = (width - yLabelWidth - gap).coerceAtLeast(0)
        val xTicks = xAxisModel.majorTicks(plotWidth.toFloat(), density)
        val xLabels = subcompose("x") { xTicks.forEach { xAxisContent.labels(AxisLabelScopeInstance, it) } }
            .map { it.measure(loose) }
        val size = Size(plotWidth.toFloat(), plotHeight.toFloat())
        val scope = GraphScope(xAxisModel, yAxisModel, size)
        val xFractions = xTicks.map { xAxisModel.fractionOf(it) }
        val yFractions = yTicks.map { yAxisModel.fractionOf(it) }
        val plot = subcompose("plot") {
            Box(
                Modifier.fillMaxSize().clipToBounds()
                    .pointerInput(xAxisModel, yAxisModel) {
                        detectDragGestures { change, drag ->
                            val config = currentConfig.value
                            if (config.panXEnabled && size.width > 0f) xAxisModel.pan(-drag.x / size.width)
                            if (config.panYEnabled && size.height > 0f) yAxisModel.pan(drag.y / size.height)
                            if (config.panXEnabled || config.panYEnabled) change.consume()
                        }
                    }
                    .pointerInput(xAxisModel, yAxisModel, size) {
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                val config = currentConfig.value
                                if (event.type == PointerEventType.Scroll) {
                                    val change = event.changes.firstOrNull()
                                    val delta = change?.scrollDelta?.y ?: 0f
                                    if (change != null && delta != 0f) {
                                        val factor = if (delta < 0f) 1.1f else 1f / 1.1f
                                        val zoomX = config.zoomXEnabled && (config.independentZoomEnabled || config.zoomYEnabled)
                                        val zoomY = config.zoomYEnabled && (config.independentZoomEnabled || config.zoomXEnabled)
                                        if (zoomX && size.width > 0f) xAxisModel.zoom(factor, change.position.x / size.width)
                                        if (zoomY && size.height > 0f) yAxisModel.zoom(factor, 1f - change.position.y / size.height)
                                        if (zoomX || zoomY) change.consume()
                                    }
                                }
                                currentOnPointerEvent.value?.invoke(scope, event)
                            }
                        }
                    },
            ) {
                // Only grid lines are drawn here: major ticks at the full alpha of the grid
                // colour, minor ticks at 0.4 of it. This stub draws no axis lines and no tick
                // marks, while koalaplot's XYGraph draws both, styled by its axis style
                // parameters.
                Canvas(Modifier.fillMaxSize()) {
                    val stroke = 1.dp.toPx()
                    fun lines(fractions: List<Float>, minor: Int, vertical: Boolean) {
                        val all = fractions.zipWithNext().flatMap { (a, b) ->
                            (1..minor).map { a + (b - a) * it / (minor + 1) }
                        }
                        (fractions.map { it to 1f } + all.map { it to 0.4f }).forEach { (f, alpha) ->
                            val color = gridColor.copy(alpha = gridColor.alpha * alpha)
                            if (vertical) {
                                drawLine(color, Offset(f * this.size.width, 0f), Offset(f * this.size.width, this.size.height), stroke)
                            } else {
                                val y = (1f - f) * this.size.height
                                drawLine(color, Offset(0f, y), Offset(this.size.width, y), stroke)
                            }
                        }
                    }
                    lines(xFractions, xAxisModel.minorTickCount, vertical = true)
                    lines(yFractions, yAxisModel.minorTickCount, vertical = false)
                }
                BoxWithConstraints(Modifier.fillMaxSize()) { scope.content() }
            }
        }.map { it.measure(Constraints.fixed(plotWidth, plotHeight)) }
        layout(width, height) {
            plot.forEach { it.placeRelative(yLabelWidth + gap, 0) }
            yLabels.forEachIndexed { i, label ->
                val y = ((1f - yFractions[i]) * plotHeight - label.height / 2f).roundToInt()
                if (y + label.height / 2 in 0..plotHeight) label.placeRelative(yLabelWidth - label.width, y)
            }
            xLabels.forEachIndexed { i, label ->
                val x = yLabelWidth + gap + (xFractions[i] * plotWidth - label.width / 2f).roundToInt()
                if (xFractions[i] in -0.001f..1.001f) label.placeRelative(x, plotHeight + gap)
            }
        }
    }
}
