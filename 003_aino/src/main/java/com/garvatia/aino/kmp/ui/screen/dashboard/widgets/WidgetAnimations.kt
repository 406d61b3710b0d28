/*
 * Animates dashboard values from the previous frame toward a new target list, and keeps the frame
 * across state saves. The composable holds a saveable frame, starts a 600 ms linear animation
 * whenever the target changes, and interpolates each datum by key. The progress helpers scale an
 * absolute value against a maximum into the range 0 to 1.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.utils.decimalDiv

import io.github.kormium.decimal.Decimal

private val DashboardFrameSaver: Saver<List<DashboardDatum>, Any> = listSaver<List<DashboardDatum>, Any>(
    save = { saveDashboardFrame(it) },
    restore = { restoreDashboardFrame(it) },
)

// Each datum is stored as four entries: key, value, whether a secondary value exists, secondary value.
fun saveDashboardFrame(frame: List<DashboardDatum>): List<Any> =
    frame.flatMap { datum ->
        listOf(datum.key, datum.value.toString(), datum.secondaryValue != null, (datum.secondaryValue ?: Decimal.ZERO).toString())
    }

fun restoreDashboardFrame(values: List<Any>): List<DashboardDatum>? =
    runCatching {
        // Each datum uses four entries, so any other size is rejected. Any bad cast, parse or
        // non-finite value makes the whole restore return null.
        require(values.size % 4 == 0)
        values.chunked(4).map { chunk ->
            val value = Decimal(chunk[1].toString())
            require(value.isFinite())
            DashboardDatum(chunk[0] as String, "", value, if (chunk[2] as Boolean) Decimal(chunk[3].toString()).also { require(it.isFinite()) } else null)
        }
    }.getOrNull()

/**
 * For example, start 10, end 20 and fraction 0.25 give 12.5.
 */
fun interpolateDashboardValue(start: Decimal, end: Decimal, fraction: Decimal): Decimal =
    start + (end - start) * fraction

@Composable
fun animatedDashboardData(
    target: List<DashboardDatum>,
    startAtTarget: Boolean = false,
): List<DashboardDatum> {
    var frame by rememberSaveable(stateSaver = DashboardFrameSaver) {
        mutableStateOf(
            if (startAtTarget) target else target.map { datum ->
                datum.copy(value = Decimal.ZERO, secondaryValue = if (datum.secondaryValue == null) null else Decimal.ZERO)
            },
        )
    }
    // The second field is blanked so that the comparison matches saved frames, which drop that
    // field on save and restore it as an empty string.
    val currentTarget = target.map { DashboardDatum(it.key, "", it.value, it.secondaryValue) }
    LaunchedEffect(currentTarget) {
        // Skips the animation when the frame already shows the target, for example after a restore
        // or when the composable starts at the target.
        if (frame.map { DashboardDatum(it.key, "", it.value, it.secondaryValue) } == currentTarget) return@LaunchedEffect
        // These are the start values, matched by key. A key that is new in the target starts from
        // zero.
        val current = frame.associateBy { it.key }
        val progress = Animatable(0f)
        progress.animateTo(1f, tween(600, easing = LinearEasing)) {
            val fraction = Decimal(value.toString())
            frame = target.map { item ->
                val start = current[item.key]
                item.copy(value = interpolateDashboardValue(start?.value ?: Decimal.ZERO, item.value, fraction), secondaryValue = item.secondaryValue?.let { interpolateDashboardValue(start?.secondaryValue ?: Decimal.ZERO, it, fraction) })
            }
        }
        // Sets the frame to the exact target values once the animation ends.
        frame = currentTarget
    }
    val byKey = frame.associateBy { it.key }
    // Output follows the target's order and fields. A key missing from the frame reads as zero,
    // and the secondary value stays null when the target has none.
    return target.map { item -> item.copy(value = byKey[item.key]?.value ?: Decimal.ZERO, secondaryValue = item.secondaryValue?.let { byKey[item.key]?.secondaryValue ?: Decimal.ZERO }) }
}

/**
 * A zero max counts as full progress. With max 60, a value of -30 gives 0.5 and a value of 90 is
 * clamped to 1.
 */
fun profitProgressDecimal(value: Decimal, max: Decimal): Decimal =
    if (max.isZero()) Decimal.ONE
    else (value.abs() decimalDiv max).coerceIn(Decimal.ZERO, Decimal.ONE)

fun profitProgress(value: Decimal, max: Decimal): Float =
    profitProgressDecimal(value, max).toFloat()
