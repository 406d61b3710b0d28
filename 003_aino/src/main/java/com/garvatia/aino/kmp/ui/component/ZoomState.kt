/*
 * Holds the animated scale and translation of a zoomable image and turns pinches, double taps and
 * zoom buttons into clamped targets for them. Callers pass in the viewport size and the intrinsic
 * image size. gestureTarget uses these with the current values to compute a new scale and an
 * offset anchored at a focal point, and clampOffset holds that offset within aspect-fit bounds.
 * applyGesture snaps the three Animatables during a live pinch, while settleToBounds, reset and
 * animateScaleTo animate them together with the same no-bounce spring. transformModifier reads all
 * three values to draw the image.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Gesture zoom/pan state shared by zoomable images.
 *
 * The scale is clamped between [minScale] and [maxScale], and translation is
 * clamped against intrinsic aspect-fit bounds.
 */
@Stable
internal class ZoomState(
    val minScale: Float,
    val maxScale: Float,
    val doubleTapScale: Float,
) {
    /**
     * Scale starts at minScale and both offsets start at 0, which centres the image.
     */
    val scale = Animatable(minScale)
    internal val offsetX = Animatable(0f)
    internal val offsetY = Animatable(0f)

    /**
     * Both sizes stay Zero until the update methods are called. While the viewport is zero,
     * boundsForOffset returns zero bounds, so every offset clamps to 0.
     */
    private var viewportSize: IntSize = IntSize.Zero
    private var intrinsicSize: IntSize = IntSize.Zero

    fun updateViewport(size: IntSize) { viewportSize = size }

    fun updateIntrinsicSize(size: IntSize) { intrinsicSize = size }

    /** Whether the image is zoomed enough to scroll it. */
    fun canPan(): Boolean = scale.value > minScale + 0.001f

    /**
     * How far the scaled image may travel past the viewport on each axis before
     * empty space would show. This uses the aspect-fitted image size, not the
     * raw bitmap size.
     */
    private fun boundsForOffset(currentScale: Float): Pair<Float, Float> {
        val viewportW = viewportSize.width.toFloat()
        val viewportH = viewportSize.height.toFloat()
        if (viewportW <= 0f || viewportH <= 0f) return 0f to 0f

        val imageW = intrinsicSize.width.toFloat()
        val imageH = intrinsicSize.height.toFloat()
        val (baseW, baseH) = if (imageW > 0f && imageH > 0f) {
            // Example: a 1000x500 viewport and a 400x400 image give fit = min(2.5, 1.25) = 1.25
            // and a base size of 500x500. At scale 3 this gives maxX = (1500 - 1000) / 2 = 250 and
            // maxY = (1500 - 500) / 2 = 500.
            val fit = minOf(viewportW / imageW, viewportH / imageH)
            imageW * fit to imageH * fit
        } else {
            // If the intrinsic size is unknown or zero, the image is treated as filling the
            // viewport.
            viewportW to viewportH
        }
        // The overflow is halved because translation is measured from the centre and the image may
        // move that far in either direction.
        val maxX = max(0f, (baseW * currentScale - viewportW) / 2f)
        val maxY = max(0f, (baseH * currentScale - viewportH) / 2f)
        return maxX to maxY
    }

    private fun clampOffset(x: Float, y: Float, currentScale: Float): Offset {
        val (boundX, boundY) = boundsForOffset(currentScale)
        return Offset(
            x = x.coerceIn(-boundX, boundX),
            y = y.coerceIn(-boundY, boundY),
        )
    }

    private fun gestureTarget(
        centroid: Offset,
        pan: Offset,
        zoomChange: Float,
    ): Triple<Float, Float, Float> {
        val oldScale = scale.value
        val newScale = (oldScale * zoomChange).coerceIn(minScale, maxScale)
        // appliedScale is the ratio that remains after clamping. At maxScale a further pinch gives
        // 1, so only the pan changes the offset. A zero old scale falls back to 1 so there is no
        // division by zero.
        val appliedScale = if (oldScale == 0f) 1f else newScale / oldScale
        // Translation is applied around the view center, so adjust it to keep
        // the pinch centroid anchored under the user's fingers.
        val center = Offset(viewportSize.width / 2f, viewportSize.height / 2f)
        val centroidFromCenter = centroid - center
        // This solves s1*p + t1 = s2*p + t2 for a fixed screen point. Example: offset 0, centroid
        // 100 px right of centre, appliedScale 2 gives newX = 0 - 100 * 1 = -100, which keeps the
        // touched point under the finger.
        val newX = offsetX.value * appliedScale -
            centroidFromCenter.x * (appliedScale - 1f) + pan.x
        val newY = offsetY.value * appliedScale -
            centroidFromCenter.y * (appliedScale - 1f) + pan.y
        // Bounds are taken at the new scale, since the allowed travel grows and shrinks with zoom.
        val clamped = clampOffset(newX, newY, newScale)
        return Triple(newScale, clamped.x, clamped.y)
    }

    /** Applies a pinch-to-zoom step immediately. */
    suspend fun applyGesture(centroid: Offset, pan: Offset, zoomChange: Float) {
        val (newScale, newX, newY) = gestureTarget(centroid, pan, zoomChange)
        // coroutineScope returns only after all three snaps have finished, so the caller sees one
        // consistent state.
        coroutineScope {
            launch { scale.snapTo(newScale) }
            launch { offsetX.snapTo(newX) }
            launch { offsetY.snapTo(newY) }
        }
    }

    /** Eases scale and translation back inside bounds. */
    suspend fun settleToBounds() {
        val targetScale = scale.value.coerceIn(minScale, maxScale)
        // Uses the same 0.001 tolerance as canPan: an image at or near minScale goes back to
        // exactly minScale and a zero offset.
        val shouldResetPosition = targetScale <= minScale + 0.001f
        val target = if (shouldResetPosition) {
            Offset.Zero
        } else {
            clampOffset(offsetX.value, offsetY.value, targetScale)
        }
        val animation = spring<Float>(Spring.DampingRatioNoBouncy, Spring.StiffnessMediumLow)
        coroutineScope {
            launch { scale.animateTo(if (shouldResetPosition) minScale else targetScale, animation) }
            launch { offsetX.animateTo(target.x, animation) }
            launch { offsetY.animateTo(target.y, animation) }
        }
    }

    suspend fun reset() {
        val animation = spring<Float>(Spring.DampingRatioNoBouncy, Spring.StiffnessMediumLow)
        coroutineScope {
            launch { scale.animateTo(minScale, animation) }
            launch { offsetX.animateTo(0f, animation) }
            launch { offsetY.animateTo(0f, animation) }
        }
    }

    /**
     * Zooms toward the tapped point unless the image is already zoomed close to
     * [doubleTapScale]; in that case returns to [minScale].
     */
    fun toggleDoubleTap(scope: CoroutineScope, tap: Offset) {
        // Example: with doubleTapScale 2.5, a scale below 1.75 zooms in to 2.5, and anything
        // higher zooms back out to minScale.
        val targetScale = if (scale.value < doubleTapScale * 0.7f) doubleTapScale else minScale
        animateScaleTo(scope, targetScale, tap)
    }

    fun zoomIn(scope: CoroutineScope) {
        animateScaleTo(
            scope = scope,
            targetScale = minOf(maxScale, maxOf(minScale * 1.6f, scale.value * 1.45f)),
            focalPoint = viewportCenter(),
        )
    }

    fun zoomOut(scope: CoroutineScope) {
        val target = (scale.value / 1.45f).coerceAtLeast(minScale)
        animateScaleTo(
            scope = scope,
            targetScale = if (target < minScale + 0.08f) minScale else target,
            focalPoint = viewportCenter(),
        )
    }

    private fun viewportCenter(): Offset =
        Offset(viewportSize.width / 2f, viewportSize.height / 2f)

    private fun animateScaleTo(
        scope: CoroutineScope,
        targetScale: Float,
        focalPoint: Offset,
    ) {
        scope.launch {
            // scale.value is read when the launched coroutine runs, and zoomChange is the ratio of
            // the target to that value, so gestureTarget's clamping and centroid anchoring also
            // apply to taps and buttons.
            val (newScale, newX, newY) = gestureTarget(
                centroid = focalPoint,
                pan = Offset.Zero,
                zoomChange = targetScale.coerceIn(minScale, maxScale) / scale.value,
            )
            val animation = spring<Float>(Spring.DampingRatioNoBouncy, Spring.StiffnessMediumLow)
            coroutineScope {
                launch { scale.animateTo(newScale, animation) }
                // When the target is minScale, the offsets go to exactly 0 rather than to the
                // clamped anchor position.
                launch { offsetX.animateTo(if (newScale == minScale) 0f else newX, animation) }
                launch { offsetY.animateTo(if (newScale == minScale) 0f else newY, animation) }
            }
        }
    }

    /**
     * The graphicsLayer block reads the state values when the layer is drawn. Its default
     * transform origin is the centre, which matches the centre-based offset math in gestureTarget.
     */
    fun transformModifier(): Modifier = Modifier.graphicsLayer {
        translationX = offsetX.value
        translationY = offsetY.value
        scaleX = scale.value
        scaleY = scale.value
    }
}
