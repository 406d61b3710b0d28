/*
 * Draws an animated sine wave across a Canvas. An infinite transition shifts the phase through one
 * full cycle every second. On each frame the wave is sampled ten times per wavelength between the
 * padded edges, the samples are joined into a path, and the path is stroked with rounded corners.
 * A width of 0.dp makes the wave fill the available width.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Float copy of PI so the drawing math stays in Float.
 */
const val PI = kotlin.math.PI.toFloat()

/**
 * For example, 2.pi() is about 6.283, one full sine cycle in radians.
 */
fun Int.pi() = this * PI

@Composable
fun RebuildingSaketSquiggles(
    color: Color = Color.Red,
    wavelength: Dp = 32.dp,
    horizontalPadding: Dp = 16.dp,
    height: Dp = 30.dp,
    width: Dp = 0.dp,
) {

    // the whole function assumes ltr
    val infiniteTransition = rememberInfiniteTransition()
    // Runs linearly from 0 to 1 over 1000 ms, then restarts. Since 1 maps to a 2π shift, the jump
    // back to 0 leaves no visible seam.
    val wave by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    val showPoints by remember { mutableStateOf(false) }

    // 0.dp means fill the available width.
    val modifier = if (width == 0.dp) {
        Modifier
            .fillMaxWidth()
            .height(height)
    } else {
        Modifier
            .width(width)
            .height(height)
    }

    Canvas(
        modifier
    ) {
        val wavelengthPx = wavelength.toPx()
        val amplitude = 2.dp.toPx()
        // center line
        val yShift = size.height / 2

        // Maps pixels to radians so one wavelength spans 2π. For example, 64 px gives about 0.098
        // rad/px.
        val stretch = 2.pi() / wavelengthPx

        // Subtracting this in sinY moves the crests toward larger x as wave grows.
        val xShift = wave * 2.pi()

        val horizontalPaddingPx = horizontalPadding.toPx()
        // If the padding exceeds half the width, this is negative, numSegments is negative, and
        // the path stays empty.
        val actualWidth = size.width - (horizontalPaddingPx * 2)

        fun sinY(x: Float): Float {
            // The wave swings 2dp each way around the vertical center.
            return amplitude * sin(stretch * x - xShift) + yShift
        }

        // Ten straight segments per wavelength, for example 6.4 px for 64 px.
        val segmentLength = wavelengthPx / 10f
        // Rounding can end the wave half a segment early or late. For example, 300 px / 6.4 gives
        // 47 segments, and the inclusive loop draws 48 points.
        val numSegments = (actualWidth / segmentLength).roundToInt()
        val Offsets = mutableListOf<Offset>()

        var x = horizontalPaddingPx
        val path = Path().apply {
            for (segment in 0..numSegments) {
                val y = sinY(x)
                if (segment == 0) {
                    moveTo(x, y)
                } else {
                    lineTo(x, y)
                }
                Offsets.add(Offset(x, y))
                x += segmentLength
            }
        }

        // The corner effect rounds the joints between the straight segments.
        drawPath(
            path = path,
            color = color,
            style = Stroke(
                width = 4.dp.toPx(),
                cap = StrokeCap.Round,
                pathEffect = PathEffect.cornerPathEffect(amplitude)
            )
        )

        if (showPoints) {
            Offsets.forEach { point ->
                drawCircle(
                    color = Color.Black,
                    radius = 2f,
                    center = point
                )
            }
        }
    }
}
