package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import io.github.koalaplot.core.pie.LabelConnectorScope
import io.github.koalaplot.core.util.toRadians

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
fun LabelConnectorScope.DashboardLabelConnector(
    color: Color,
    horizontalStretch: Float = 1f,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind {
                val start = startPosition.value
                val end = endPosition.value
                val startRadians = startAngle.value.toRadians().toFloat()
                val endRadians = endAngle.value.toRadians().toFloat() + PI.toFloat()
                val tangent = Offset(cos(startRadians), sin(startRadians))
                val innerNormal = Offset(cos(endRadians) * horizontalStretch, sin(endRadians))
                val directionChange = innerNormal - tangent
                val lineDirection = end - start
                val detourDepth = 10.dp.toPx()
                val detour = innerNormal * detourDepth
                val remainingLine = lineDirection - detour
                // Squared length of the change in direction; when the two directions nearly match,
                // this is near zero, so the turn is skipped instead of dividing by it.
                val denominator = directionChange.x * directionChange.x + directionChange.y * directionChange.y
                // Projection of the remaining line onto the direction change gives the arc's distance from the start
                val turnDistance = if (denominator > 0.001f) {
                    (remainingLine.x * directionChange.x + remainingLine.y * directionChange.y) / denominator
                } else {
                    0f
                }

                val path = Path().apply {
                    moveTo(start.x, start.y)
                    if (turnDistance > 0f) {
                        val pivot = start - tangent * turnDistance
                        // Kotlin's % keeps the dividend's sign, so this lands in (-2π, 2π); the
                        // checks below wrap it into [-π, π] so the arc takes the shorter way, e.g.
                        // 3π/2 becomes -π/2.
                        var sweep = (atan2(innerNormal.y, innerNormal.x) - startRadians) %
                            (2f * PI.toFloat())
                        if (sweep > PI.toFloat()) sweep -= 2f * PI.toFloat()
                        if (sweep < -PI.toFloat()) sweep += 2f * PI.toFloat()
                        // The arc starts at start + tangent × 0.55 × detourDepth, since arcRadius
                        // exceeds turnDistance by that amount.
                        val arcRadius = turnDistance + detourDepth * 0.55f
                        // About 24 segments per radian, e.g. a sweep of π/2 gives 38; at least
                        // one.
                        val segments = (abs(sweep) * 24).roundToInt().coerceAtLeast(1)
                        for (step in 0..segments) {
                            val angle = startRadians + sweep * step / segments
                            lineTo(
                                pivot.x + cos(angle) * arcRadius,
                                pivot.y + sin(angle) * arcRadius,
                            )
                        }
                    }
                    // This is the only segment when turnDistance is zero or negative.
                    lineTo(end.x, end.y)
                }
                drawPath(
                    path = path,
                    color = color.copy(alpha = 0.75f),
                    style = Stroke(
                        width = 1.dp.toPx(),
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round,
                    ),
                )
            },
    )
}
