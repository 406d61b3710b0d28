/*
 * Draws one dashed horizontal line across the full width of its canvas, with dash length, gap and
 * thickness given in Dp and converted to pixels when drawn.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DashedDivider(
    modifier: Modifier = Modifier,
    dashWidth: Dp = 5.dp,
    dashHeight: Dp = 1.5.dp,
    gapWidth: Dp = 4.dp,
    color: Color = MaterialTheme.colorScheme.outline
) {
    Canvas(modifier = modifier) {
        val dashWidthPx = dashWidth.toPx()
        val gapWidthPx = gapWidth.toPx()
        val dashHeightPx = dashHeight.toPx()

        // Intervals alternate drawn and skipped lengths, so with the defaults a 5dp dash and a 4dp
        // gap repeat every 9dp, and phase 0 starts on a dash.
        val pathEffect = PathEffect.dashPathEffect(
            intervals = floatArrayOf(dashWidthPx, gapWidthPx),
            phase = 0f
        )

        drawLine(
            color = color,
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = dashHeightPx,
            pathEffect = pathEffect
        )
    }
}
