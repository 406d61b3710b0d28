// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.line

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import io.github.koalaplot.core.style.LineStyle
import io.github.koalaplot.core.style.koalaPlotAnimationSpec
import io.github.koalaplot.core.xygraph.DefaultPoint
import io.github.koalaplot.core.xygraph.XYGraphScope

/**
 * Joins [data] in order with a line of [lineStyle] (none drawn when it is null). When the points
 * first show, the line is revealed from the start side with [animationSpec].
 */
@Composable
fun <X, Y> XYGraphScope<X, Y>.LinePlot(
    data: List<DefaultPoint<X, Y>>,
    modifier: Modifier = Modifier,
    lineStyle: LineStyle? = null,
    animationSpec: AnimationSpec<Float> = koalaPlotAnimationSpec,
) {
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(reveal) { reveal.animateTo(1f, animationSpec) }
    val style = lineStyle ?: return
    val points = data.map { offsetOf(it.x, it.y) }
    Canvas(modifier.fillMaxSize()) {
        if (points.isEmpty()) return@Canvas
        val path = Path().apply {
            moveTo(points[0].x, points[0].y)
            points.drop(1).forEach { lineTo(it.x, it.y) }
        }
        val shown = size.width * reveal.value
        clipRect(right = shown) {
            drawPath(
                path,
                style.brush,
                style = Stroke(style.strokeWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
    }
}
