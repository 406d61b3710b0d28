package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import io.github.koalaplot.core.pie.ExternalLabelPosition
import io.github.koalaplot.core.pie.LabelPosition
import io.github.koalaplot.core.pie.LabelPositionProvider
import io.github.koalaplot.core.pie.PieSliceData
import io.github.koalaplot.core.util.deg
import io.github.koalaplot.core.util.toRadians
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import io.github.koalaplot.core.pie.LabelConnectorScope
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Custom label placement for the donut chart. Every label sits outside the pie, a fixed [gap]
 * beyond the rim.
 *
 * Labels are spread so the gaps between neighbours are equal: label `i` is given a "virtual"
 * angle spaced evenly around the circle, rotated by a phase chosen (circular mean) to sit as
 * close as possible to the true slice mid-angles.
 */
class DonutLabelPositions(
    private val gap: Float,
    /**
     * Horizontal scale applied to the label ring. 1 keeps the ring circular; >1 pushes labels
     * further to the left/right.
     */
    private val horizontalStretch: Float = 1f,
) : LabelPositionProvider {

    override fun computeLabelPositions(
        pieDiameter: Float,
        holeSize: Float,
        placeables: List<Placeable>,
        pieSliceData: List<PieSliceData>,
    ): List<LabelPosition> {
        val n = placeables.size
        // Empty placeables return no positions, which also keeps n from dividing below.
        if (n == 0) return emptyList()

        // For n = 4, step is π/2, so labels sit 90° apart.
        val step = 2 * PI.toFloat() / n // even spacing between consecutive labels

        // Base rotation: circular mean of (mid-angle_i - i*step) across slices, so the whole shifted
        // polygon lands as close to the true mid-angles as possible.
        val midAngles = pieSliceData.map { slice ->
            slice.startAngle.toRadians().toFloat() + slice.angle.toRadians().toFloat() / 2f
        }
        var sinSum = 0f
        for ((i, a) in midAngles.withIndex()) sinSum += sin(a - i * step)
        var cosSum = 0f
        for ((i, a) in midAngles.withIndex()) cosSum += cos(a - i * step)
        // atan2 of the summed sines and cosines gives the direction of the mean unit vector. If
        // the sums cancel or there are no slices, atan2(0, 0) returns 0 and labels start at angle
        // 0.
        val rotation = atan2(sinSum, cosSum)

        return placeables.mapIndexed { i, placeable ->
            val virtual = rotation + i * step
            val cx = cos(virtual)
            val sy = sin(virtual)
            // Spread along x by horizontalStretch, then ring it out a fixed gap beyond the pie's radius.
            val sx = cx * horizontalStretch
            // Only x is stretched, so the ring is an ellipse. Diameter 200 with gap 10 gives
            // radius 110, or x 220 at stretch 2.
            val ring = Offset(sx, sy) * (pieDiameter / 2f + gap)
            // Center the label on the point and nudge it outward along the spoke.
            val centered = ring +
                Offset(
                    x = cx * placeable.width / 2f,
                    y = sy * placeable.height / 2f,
                )
            // After the half-size nudge, the label's inner edge meets the ring point along the
            // spoke.
            val labelTopLeft = centered - Offset(placeable.width / 2f, placeable.height / 2f)
            // Label rotation in degrees along the virtual angle, turned by 180°.
            val rotationDegrees = virtual * 180 / PI.toFloat() + 180f
            ExternalLabelPosition(
                labelTopLeft,
                ring,
                rotationDegrees.deg,
                null,
            )
        }
    }
}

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
