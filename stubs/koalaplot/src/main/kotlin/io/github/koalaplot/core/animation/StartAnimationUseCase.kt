// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

/**
 * How a plot enters: [ExecutionType.None] shows it at its final state at once; [ExecutionType.Default]
 * runs [specs] from nothing to the full plot (a pie uses the first for its slices and the second
 * for its labels).
 */
class StartAnimationUseCase(val executionType: ExecutionType, vararg val specs: AnimationSpec<Float>) {
    enum class ExecutionType { Default, None }

    /** Progress 0..1 of the entry animation number [index]. */
    @Composable
    fun progress(index: Int): Float {
        val spec = specs.getOrNull(index) ?: specs.lastOrNull()
        val done = executionType == ExecutionType.None || spec == null
        val animatable = remember(this) { Animatable(if (done) 1f else 0f) }
        LaunchedEffect(animatable) {
            if (!done) animatable.animateTo(1f, spec!!)
        }
        return animatable.value
    }
}
