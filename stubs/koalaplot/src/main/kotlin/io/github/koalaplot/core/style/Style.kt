// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.style

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How a line is stroked. */
data class LineStyle(val brush: Brush, val strokeWidth: Dp = 2.dp)

internal val LocalKoalaPlotAnimationSpec = staticCompositionLocalOf<AnimationSpec<Float>> { spring() }

/** The animation that plots inside [content] use unless they are given their own. */
@Composable
fun KoalaPlotTheme(animationSpec: AnimationSpec<Float> = spring(), content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalKoalaPlotAnimationSpec provides animationSpec, content = content)
}

/** The theme's animation, read by the plots. */
val koalaPlotAnimationSpec: AnimationSpec<Float>
    @Composable get() = LocalKoalaPlotAnimationSpec.current
