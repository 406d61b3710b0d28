// Stand-in for koalaplot 0.12 (io.github.koalaplot.core), which no registry serves: only the
// members this program calls, written from its callers and drawn on a Compose Canvas.
package io.github.koalaplot.core.util

/** Marks chart API that callers opt in to. */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalKoalaPlotApi

/** An angle, in degrees or radians. */
sealed interface AngularValue

data class Degrees(val value: Double) : AngularValue

data class Radians(val value: Double) : AngularValue {
    fun toFloat(): Float = value.toFloat()
}

fun AngularValue.toRadians(): Radians = when (this) {
    is Radians -> this
    is Degrees -> Radians(Math.toRadians(value))
}

fun AngularValue.toDegrees(): Degrees = when (this) {
    is Degrees -> this
    is Radians -> Degrees(Math.toDegrees(value))
}

val Float.deg: Degrees get() = Degrees(toDouble())
