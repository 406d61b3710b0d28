/*
 * Draws a three-dot loading pulse. One infinite transition drives three scale animations that
 * share a cycle four delay units long. Each dot grows from zero to full size and back over two
 * units, starting one unit after the dot before it. At scale zero a dot is not drawn, so at most
 * two dots show at once.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/** Three dots of [color] and [dotSize] that grow and shrink in turn, [delayUnit] ms apart. */
@Composable
fun DotsPulsing(color: Color, dotSize: Dp, delayUnit: Int) {
    val transition = rememberInfiniteTransition(label = "DotsPulsing")

    @Composable
    fun Dot(offset: Int) {
        val scale by transition.animateFloat(
            initialValue = 0f,
            targetValue = 0f,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    durationMillis = delayUnit * 4
                    // With delayUnit 300 the cycle is 1200 ms, and the dot at offset 1 stays at
                    // zero until 300 ms, peaks at 600 ms, is back at zero by 900 ms and rests
                    // there until the cycle restarts.
                    0f at offset * delayUnit using LinearEasing
                    1f at offset * delayUnit + delayUnit using LinearEasing
                    0f at offset * delayUnit + delayUnit * 2
                },
                repeatMode = RepeatMode.Restart
            ),
            label = "dot$offset"
        )
        Box(Modifier.size(dotSize).scale(scale).background(color, CircleShape))
    }

    // The gap between dots is half a dot wide.
    Row(horizontalArrangement = Arrangement.spacedBy(dotSize / 2), verticalAlignment = Alignment.CenterVertically) {
        Dot(0)
        Dot(1)
        Dot(2)
    }
}
