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
