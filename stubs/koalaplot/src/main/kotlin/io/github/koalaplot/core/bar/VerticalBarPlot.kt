// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import io.github.koalaplot.core.animation.StartAnimationUseCase
import io.github.koalaplot.core.style.koalaPlotAnimationSpec
import io.github.koalaplot.core.xygraph.XYGraphScope
import kotlin.math.abs
import kotlin.math.roundToInt

/** Receiver of a bar composable, which fills the bar's rectangle. */
interface BarScope

private object BarScopeInstance : BarScope

/** A bar filled with [brush] in [shape]. */
@Composable
fun BarScope.DefaultVerticalBar(brush: Brush, modifier: Modifier = Modifier, shape: Shape = RectangleShape) {
    Box(modifier.fillMaxSize().background(brush, shape))
}

/** A bar filled with [color] in [shape]. */
@Composable
fun BarScope.DefaultBar(color: Color, shape: Shape = RectangleShape, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().background(color, shape))
}

/**
 * One bar per ([xData], [yData]) pair, from zero to the value, drawn by [bar]. A bar is [barWidth]
 * of the narrowest gap between neighbouring x values wide (of the plot's width with one bar). On
 * entry the bars grow from zero as [startAnimationUseCase] says.
 */
@Composable
fun <X> XYGraphScope<X, Float>.VerticalBarPlot(
    xData: List<X>,
    yData: List<Float>,
    modifier: Modifier = Modifier,
    bar: @Composable BarScope.(index: Int) -> Unit,
    barWidth: Float = 0.9f,
    startAnimationUseCase: StartAnimationUseCase =
        StartAnimationUseCase(StartAnimationUseCase.ExecutionType.Default, koalaPlotAnimationSpec),
) {
    val growth = startAnimationUseCase.progress(0)
    val count = minOf(xData.size, yData.size)
    if (count == 0) return
    val centers = (0 until count).map { offsetOf(xData[it], 0f).x }
    val spacing = centers.sorted().zipWithNext { a, b -> b - a }.filter { it > 0f }.minOrNull() ?: plotSize.width
    val widthPx = spacing * barWidth
    val density = LocalDensity.current
    Box(modifier.fillMaxSize()) {
        for (index in 0 until count) {
            // A bar is cut at the plot's edges, as the plot clips what lies outside its axes' range.
            val zero = offsetOf(xData[index], 0f).y.coerceIn(0f, plotSize.height)
            val top = offsetOf(xData[index], yData[index] * growth).y.coerceIn(0f, plotSize.height)
            val heightPx = abs(zero - top)
            val x = centers[index] - widthPx / 2f
            Box(
                Modifier
                    .offset { IntOffset(x.roundToInt(), minOf(zero, top).roundToInt()) }
                    .size(with(density) { widthPx.toDp() }, with(density) { heightPx.toDp() }),
            ) { BarScopeInstance.bar(index) }
        }
    }
}
