/*
 * Lays out two children in one row. It reads only the first two children, so it needs at least
 * two. With an unbounded width, each child keeps its natural width and the row wraps both plus a
 * fixed gap. With a bounded width, it reads each child's max intrinsic width and passes those
 * widths to detailSpecSideWidths, which splits the row minus the gap. Each child is then measured
 * at exactly its share.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.unit.dp

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Two children side-by-side: the first at the start, the second at the end, both vertically centered.
 * With a bounded width the side widths come from [detailSpecSideWidths].
 */
internal object DetailSpecBalancedRowMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gapPx = DetailSpecHorizontalGap.roundToPx()
        val maxW = constraints.maxWidth
        // With an unbounded width, minWidth is dropped to 0 so each child takes its natural width,
        // and the row wraps both children plus the gap.
        if (!constraints.hasBoundedWidth) {
            val leftPlaceable = measurables[0].measure(constraints.copy(minWidth = 0))
            val rightPlaceable = measurables[1].measure(constraints.copy(minWidth = 0))
            val w = (leftPlaceable.width + gapPx + rightPlaceable.width).coerceIn(constraints.minWidth, constraints.maxWidth)
            val h = maxOf(leftPlaceable.height, rightPlaceable.height).coerceIn(constraints.minHeight, constraints.maxHeight)
            return layout(w, h) {
                val yLeft = (h - leftPlaceable.height) / 2
                leftPlaceable.placeRelative(0, yLeft)
                val yRight = (h - rightPlaceable.height) / 2
                rightPlaceable.placeRelative(w - rightPlaceable.width, yRight)
            }
        }

        // The gap is capped at maxW so inner can't go negative; e.g. with maxW 10 and a 16 px gap,
        // the gap becomes 10 and inner becomes 0.
        val effGap = gapPx.coerceAtMost(maxW)
        val inner = (maxW - effGap).coerceAtLeast(0)
        val aiHeight = constraints.maxHeight
        // Natural widths are clamped to inner so neither side can claim more than the whole row
        // before the split.
        val naturalL = measurables[0].maxIntrinsicWidth(aiHeight).coerceIn(0, inner)
        val naturalR = measurables[1].maxIntrinsicWidth(aiHeight).coerceIn(0, inner)
        val minSidePx = DetailSpecSideMinWidth.roundToPx()
        val (wL, wR) = detailSpecSideWidths(naturalL = naturalL, naturalR = naturalR, innerMaxPx = inner, minSidePx = minSidePx)

        // Each child is measured at exactly its share, so a side given less than its natural width
        // is squeezed into that width.
        val leftPlaceable = measurables[0].measure(
            Constraints(
                minWidth = wL,
                maxWidth = wL,
                minHeight = 0,
                maxHeight = constraints.maxHeight,
            ),
        )
        val rightPlaceable = measurables[1].measure(
            Constraints(
                minWidth = wR,
                maxWidth = wR,
                minHeight = 0,
                maxHeight = constraints.maxHeight,
            ),
        )
        // The row always takes the full max width, so when both sides fit, the spare space falls
        // between them.
        val w = maxW
        val h = maxOf(leftPlaceable.height, rightPlaceable.height).coerceIn(constraints.minHeight, constraints.maxHeight)
        return layout(w, h) {
            val yLeft = (h - leftPlaceable.height) / 2
            leftPlaceable.placeRelative(0, yLeft)
            val yRight = (h - rightPlaceable.height) / 2
            rightPlaceable.placeRelative(w - rightPlaceable.width, yRight)
        }
    }
}

private val DetailSpecHorizontalGap = 16.dp

private val DetailSpecSideMinWidth = 80.dp

/**
 * Widths of the two sides in [innerMaxPx]: both keep their natural widths when they fit together;
 * otherwise the narrower side keeps its own width, held between [minSidePx] and half the row, and
 * the wider side takes the rest.
 */
internal fun detailSpecSideWidths(naturalL: Int, naturalR: Int, innerMaxPx: Int, minSidePx: Int): Pair<Int, Int> {
    if (naturalL + naturalR <= innerMaxPx) return naturalL to naturalR
    val half = innerMaxPx / 2
    // The floor is capped at half because coerceIn throws when its minimum exceeds its maximum;
    // e.g. with inner 120 and a minimum of 80, the floor becomes 60.
    val floor = minSidePx.coerceAtMost(half)
    return if (naturalL <= naturalR) {
        // E.g. with inner 300, natural widths 100 and 250 and a minimum of 80, the sum of 350
        // overflows and half is 150, so the left side keeps 100 and the right side gets 200.
        val wL = naturalL.coerceIn(floor, half)
        wL to innerMaxPx - wL
    } else {
        val wR = naturalR.coerceIn(floor, half)
        innerMaxPx - wR to wR
    }
}
