// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.xygraph

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/** Maps axis values to fractions 0..1 of the plot's length, over the current view. */
interface AxisModel<T> {
    /** Where [value] falls in the view: 0 at its start, 1 at its end. */
    fun fractionOf(value: T): Float

    /** The value at [fraction] of the view. */
    fun valueAt(fraction: Float): T

    /** Major tick values inside the view for a plot [lengthPx] long at [density] pixels per dp. */
    fun majorTicks(lengthPx: Float, density: Float): List<T>

    /** How many minor ticks stand between two major ticks. */
    val minorTickCount: Int

    fun pan(amount: Float)

    fun zoom(zoomFactor: Float, pivot: Float)
}

/**
 * A linear Float axis over [range], of which [viewRange] is shown. The view never gets narrower
 * than [minViewExtent] nor wider than [range]. Major ticks are 1, 2 or 5 × 10^n apart, at least
 * [minimumMajorTickIncrement] and at least [minimumMajorTickSpacing] apart on screen, with
 * [minorTickCount] minor ticks between two majors.
 */
class FloatLinearAxisModel(
    val range: ClosedFloatingPointRange<Float>,
    val minViewExtent: Float = (range.endInclusive - range.start) * 0.01f,
    val minimumMajorTickIncrement: Float = (range.endInclusive - range.start) * 0.1f,
    val minimumMajorTickSpacing: Dp = 50.dp,
    override val minorTickCount: Int = 4,
) : AxisModel<Float> {
    private val view = mutableStateOf(range)

    val viewRange: State<ClosedFloatingPointRange<Float>> get() = view

    /** Shows [newRange], moved and narrowed to stay inside [range] and widened to [minViewExtent]. */
    fun setViewRange(newRange: ClosedFloatingPointRange<Float>) {
        val full = range.endInclusive - range.start
        val extent = (newRange.endInclusive - newRange.start).coerceIn(minOf(minViewExtent, full), full)
        val start = newRange.start.coerceIn(range.start, range.endInclusive - extent)
        view.value = start..(start + extent)
    }

    /** Moves the view by [amount] times its own width; negative moves toward the range start. */
    override fun pan(amount: Float) {
        val current = view.value
        val extent = current.endInclusive - current.start
        val start = current.start + amount * extent
        setViewRange(start..(start + extent))
    }

    /** Narrows the view by [zoomFactor] (above 1 zooms in) keeping the point at [pivot] (0..1) still. */
    override fun zoom(zoomFactor: Float, pivot: Float) {
        if (zoomFactor <= 0f) return
        val current = view.value
        val extent = current.endInclusive - current.start
        val anchor = current.start + pivot * extent
        val newExtent = extent / zoomFactor
        val start = anchor - pivot * newExtent
        setViewRange(start..(start + newExtent))
    }

    override fun fractionOf(value: Float): Float {
        val current = view.value
        val extent = current.endInclusive - current.start
        return if (extent == 0f) 0f else (value - current.start) / extent
    }

    override fun valueAt(fraction: Float): Float {
        val current = view.value
        return current.start + fraction * (current.endInclusive - current.start)
    }

    override fun majorTicks(lengthPx: Float, density: Float): List<Float> {
        val current = view.value
        val extent = current.endInclusive - current.start
        if (extent <= 0f || lengthPx <= 0f) return emptyList()
        // The smallest increment that keeps ticks minimumMajorTickSpacing apart on screen.
        val bySpacing = extent * minimumMajorTickSpacing.value * density / lengthPx
        val increment = niceIncrement(maxOf(bySpacing, minimumMajorTickIncrement, extent / 1000f))
        val first = ceil(current.start / increment - 1e-4f).toInt()
        val last = floor(current.endInclusive / increment + 1e-4f).toInt()
        return (first..last).map { it * increment }
    }

    /** The smallest 1, 2 or 5 × 10^n that is at least [minimum]. */
    private fun niceIncrement(minimum: Float): Float {
        val power = 10.0.pow(floor(log10(minimum.toDouble()))).toFloat()
        return listOf(1f, 2f, 5f, 10f).map { it * power }.first { it >= minimum * (1 - 1e-4f) }
    }
}
