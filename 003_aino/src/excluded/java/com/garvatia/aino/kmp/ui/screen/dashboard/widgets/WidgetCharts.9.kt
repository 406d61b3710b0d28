/*
 * Draws dashboard chart series inside a Koala Plot XY graph scope and supplies a fixed-size icon
 * for chart buttons. drawChartSeries picks line or bar rendering from the style. In both modes
 * each y value is decimalDiv of a datum's value and max, converted to Float. A secondary series is
 * added only when some datum in data has a non-null secondaryValue, coloured with the fourth entry
 * of dashboardChartColors while the primary series uses the given colour.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.animation.core.snap
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.utils.decimalDiv
import io.github.koalaplot.core.animation.StartAnimationUseCase
import io.github.koalaplot.core.bar.DefaultBar
import io.github.koalaplot.core.bar.VerticalBarPlot
import io.github.koalaplot.core.line.LinePlot
import io.github.koalaplot.core.style.LineStyle
import io.github.koalaplot.core.xygraph.DefaultPoint
import io.github.koalaplot.core.xygraph.XYGraphScope
import io.github.kormium.decimal.Decimal

@Composable
private fun drawChartSeries(
    style: DashboardChartStyle,
    drawn: List<DashboardDatum>,
    primary: Color,
    data: List<DashboardDatum>,
    noBarIntro: StartAnimationUseCase,
    max: Decimal,
    scope: XYGraphScope<Float, Float>,
) {
    // In line mode the x positions are the plain indices of drawn, so points sit at 0, 1, 2 and
    // onward.
    if (style == DashboardChartStyle.LINE) {
        // snap makes the line appear in its final shape with no transition.
        val spec = snap<Float>()
        scope.LinePlot(
            data = drawn.mapIndexed { i, v -> DefaultPoint(i.toFloat(), decimalDiv(v.value, max).toFloat()) },
            lineStyle = LineStyle(brush = SolidColor(primary), strokeWidth = 2.5.dp),
            animationSpec = spec,
        )
    } else {
        // A single non-null secondaryValue anywhere in data switches every index to narrower
        // paired bars.
        val paired = data.any { it.secondaryValue != null }
        // When a secondary series exists, primary bars shift left and secondary bars right.
        scope.VerticalBarPlot(
            xData = data.indices.map { it - (if (paired) 0.18f else 0f) },
            yData = drawn.map { decimalDiv(it.value, max).toFloat() },
            bar = { _, _, entry ->
                // Bars pointing downwards get their bottom corners rounded.
                val shape = if (entry.y.end < entry.y.start) {
                    RoundedCornerShape(bottomStart = 5.dp, bottomEnd = 5.dp)
                } else {
                    RoundedCornerShape(topStart = 5.dp, topEnd = 5.dp)
                }
                DefaultBar(primary, shape)
            },
            barWidth = if (paired) 0.32f else 0.65f,
            startAnimationUseCase = noBarIntro,
        )
        // Example: at index 2 the primary bar centres at 1.82 and the secondary at 2.18. At width
        // 0.32 they span 1.66–1.98 and 2.02–2.34, leaving a 0.04 gap.
        if (paired) {
            // A missing secondary value is plotted as zero, so every index still gets a secondary
            // bar. Both bar plots share noBarIntro.
            scope.VerticalBarPlot(
                xData = data.indices.map { it + 0.18f },
                yData = drawn.map { decimalDiv(it.secondaryValue ?: Decimal.ZERO, max).toFloat() },
                bar = { _, _, entry ->
                    val shape = if (entry.y.end < entry.y.start) {
                        RoundedCornerShape(bottomStart = 5.dp, bottomEnd = 5.dp)
                    } else {
                        RoundedCornerShape(topStart = 5.dp, topEnd = 5.dp)
                    }
                    DefaultBar(dashboardChartColors[3], shape)
                },
                barWidth = 0.32f,
                startAnimationUseCase = noBarIntro,
            )
        }
    }
    // The secondary line is drawn after the primary one, so it sits on top. Like the bars, it
    // treats a null secondaryValue as zero.
    if (style == DashboardChartStyle.LINE && data.any { it.secondaryValue != null }) {
        val spec = snap<Float>()
        scope.LinePlot(
            data = drawn.mapIndexed { i, v ->
                DefaultPoint(i.toFloat(), decimalDiv(v.secondaryValue ?: Decimal.ZERO, max).toFloat())
            },
            lineStyle = LineStyle(brush = SolidColor(dashboardChartColors[3]), strokeWidth = 2.5.dp),
            animationSpec = spec,
        )
    }
}

/**
 * Wraps Icon at a fixed 18 dp and passes description through as its content description.
 */
@Composable
private fun chartButtonIcon(icon: ImageVector, description: String) {
    Icon(
        imageVector = icon,
        contentDescription = description,
        modifier = Modifier.size(18.dp),
    )
}
