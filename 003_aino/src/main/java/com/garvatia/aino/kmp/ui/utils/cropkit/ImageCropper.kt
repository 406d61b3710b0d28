/*
 * Shows an image under an interactive crop overlay and builds the controller that drives it.
 * rememberCropController wraps the bitmap, options and colors in a CropController, and replaces
 * the crop shape in the options with one derived from the CropScale. ImageCropper collects the
 * controller's state flow and sends gestures and canvas size changes back to it as
 * CropStateChangeActions. It then redraws from that state alone. The layers are the scaled image,
 * a dimmed overlay with a hole over the crop area, the crop outline, optional guides, corner
 * handles and, for free-form crops, edge handles. Later layers paint over earlier ones, so the
 * drawing order sets what stays visible.
 */
package com.garvatia.aino.kmp.ui.utils.cropkit

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.garvatia.aino.kmp.ui.utils.cropkit.internal.CropStateChangeActions

import kotlin.math.max
import kotlin.math.min

/**
 * Remember a simplified crop controller, useful when you don't need to customise a lot of crop
 * options. See [CropOptions] for finer control over cropping.
 *
 * @param bitmap The [ImageBitmap] to crop.
 * @param scale The crop [CropScale], defaults to [CropScale.Square], i.e. a square crop.
 * @param cropOptions Optional customisation of crop UX, see [CropOptions].
 * @param cropColors Optional customisation of crop Canvas colors, see [CropColors].
 * @param density The [Density] used by the controller, defaults to [LocalDensity].
 * @return A [CropController] to use with [ImageCropper].
 */
@Composable
@Suppress("composable-naming")
fun rememberCropController(
    bitmap: ImageBitmap,
    scale: CropScale = CropScale.Square,
    cropOptions: CropOptions = CropDefaults.cropOptions(),
    cropColors: CropColors = CropDefaults.cropColors(),
    density: Density = LocalDensity.current
): CropController = remember(bitmap, scale, cropOptions, cropColors) {
    // The remember keys are bitmap, scale, cropOptions and cropColors but not density, so a change
    // of density alone keeps the existing controller. Any cropShape passed in cropOptions is
    // overwritten by the shape mapped from scale.
    CropController(
        bitmap,
        cropOptions.copy(cropShape = scale.toCropShape()),
        cropColors,
        density
    )
}

/**
 * Square becomes an aspect ratio of 1, so the crop width always equals its height. Free imposes no
 * ratio.
 */
private fun CropScale.toCropShape(): CropShape =
    when (this) {
        CropScale.Square -> CropShape.AspectRatio(ratio = 1f)
        CropScale.Free -> CropShape.FreeForm
    }

/**
 * GRID_AND_CIRCLE satisfies both this check and hasRuleOfThirdsGrid, so that type draws the thirds
 * grid and the circle guide together.
 */
private fun GridLinesType.hasCircleGuide(): Boolean =
    this == GridLinesType.CIRCLE || this == GridLinesType.GRID_AND_CIRCLE

private fun GridLinesType.hasRuleOfThirdsGrid(): Boolean =
    this == GridLinesType.GRID || this == GridLinesType.GRID_AND_CIRCLE

/**
 * Displays the image of the [cropController] with an interactive crop area.
 *
 * @param cropController A [CropController] from [rememberCropController].
 */
@Composable
fun ImageCropper(
    modifier: Modifier = Modifier,
    cropController: CropController
) {
    // Collection follows the lifecycle, so state stops updating while the owner is below its
    // active state.
    val state by cropController.state.collectAsStateWithLifecycle()
    val cropOptions = cropController.cropOptions
    val cropColors = cropController.cropColors
    // Blends toward overlayActive while a drag is in progress and back to overlay when it ends.
    val overlayColor = animateColorAsState(
        targetValue = if (state.isDragging) cropColors.overlayActive else cropColors.overlay,
        label = "overlay"
    )
    // Fades the guides in or out over 160 ms. The value is multiplied into the gridline color's
    // alpha at draw time instead of switching the guides on or off.
    val cropGridAlpha = animateFloatAsState(
        targetValue = if (state.gridlinesActive) 1f else 0f,
        animationSpec = tween(durationMillis = 160),
        label = "cropGridAlpha"
    )
    // Remembered without keys, so the same Animatable serves every image swap.
    val imageAlpha = remember { Animatable(1f) }

    // Each new imageBitmap restarts this effect, and a fade still running for the previous key is
    // cancelled. The alpha jumps to 0.35 and then rises to 1 over 180 ms.
    LaunchedEffect(state.imageBitmap) {
        imageAlpha.snapTo(0.35f)
        imageAlpha.animateTo(1f, animationSpec = tween(durationMillis = 180))
    }

    val hasCircleGuide = cropOptions.gridLinesType.hasCircleGuide()
    val hasRuleOfThirdsGrid = cropOptions.gridLinesType.hasRuleOfThirdsGrid()

    Canvas(
        modifier =
            modifier
                .fillMaxSize()
                .pointerHoverIcon(PointerIcon.Hand)
                .pointerInput(cropController) {
                    // The double-tap position is passed straight to toggleZoom through the
                    // function reference.
                    detectTapGestures(
                        onDoubleTap = cropController::toggleZoom
                    )
                }
                .pointerInput(cropController) {
                    // The rotation argument is discarded, so only centroid, pan and zoom reach the
                    // controller.
                    detectTransformGestures(
                        panZoomLock = true
                    ) { centroid, pan, zoom, _ ->
                        cropController.onStateChange(
                            CropStateChangeActions.TransformBy(centroid, pan, zoom)
                        )
                    }
                }
                .pointerInput(cropController) {
                    // Runs as its own pointerInput so it does not consume what the tap and
                    // transform detectors need. Reading on the Final pass sees each event after
                    // those detectors have handled it.
                    awaitPointerEventScope {
                        while (true) {
                            val event =
                                awaitPointerEvent(pass = PointerEventPass.Final)

                            // True when no pointer in the event is pressed, as after the last
                            // finger lifts. Because all is true on an empty list, an event with no
                            // changes also counts.
                            val pointersUp = event.changes.all { !it.pressed }

                            if (pointersUp) {
                                cropController.onStateChange(CropStateChangeActions.DragEnd)
                            }
                        }
                    }
                }
                .onSizeChanged { canvasSize ->
                    cropController.onStateChange(
                        CropStateChangeActions.CanvasSizeChanged(canvasSize.toSize())
                    )
                }
    ) {
        // Both rects are in canvas pixels and are produced by the controller from the actions sent
        // above.
        val imageRect = state.imageRect
        val cropRect = state.cropRect

        // Nothing is drawn until both rects have positive width and height, for example before the
        // first CanvasSizeChanged has been handled.
        if (
            imageRect.width <= 0f ||
            imageRect.height <= 0f ||
            cropRect.width <= 0f ||
            cropRect.height <= 0f
        ) {
            return@Canvas
        }

        // Converted with the canvas density, so a stroke keeps the same physical thickness on
        // every screen.
        val cornerStroke = 2.dp.toPx()
        val gridStroke = 1.dp.toPx()

        // Drawn first so the overlay, outline and handles all paint on top of the image.
        drawScaledImage(
            image = state.imageBitmap,
            imageRect = imageRect,
            alpha = imageAlpha.value
        )

        // The union of the canvas and the image rect, so the dimming covers both even when a
        // zoomed image reaches past the canvas. For example, an image rect whose left is -200
        // gives a dark area starting at -200.
        val darkArea = Rect(
            left = min(0f, imageRect.left),
            top = min(0f, imageRect.top),
            right = max(size.width, imageRect.right),
            bottom = max(size.height, imageRect.bottom)
        )
        // The hole matches the guide shape: an oval inscribed in cropRect when a circle guide is
        // on, otherwise the rectangle itself.
        val hole = Path().apply {
            if (hasCircleGuide) {
                addOval(cropRect)
            } else {
                addRect(cropRect)
            }
        }

        // ClipOp.Difference lets the overlay paint everywhere except the hole, so the crop area
        // keeps the image at full brightness.
        withTransform({ clipPath(hole, clipOp = ClipOp.Difference) }) {
            drawRect(
                color = overlayColor.value,
                topLeft = darkArea.topLeft,
                size = darkArea.size
            )
        }

        // The stroke is centred on the crop edge, so half of its 2 dp width falls inside the
        // undimmed area.
        if (hasCircleGuide) {
            drawOval(
                color = cropColors.cropRectangle,
                topLeft = cropRect.topLeft,
                size = cropRect.size,
                style = Stroke(width = cornerStroke)
            )
        } else {
            drawRect(
                color = cropColors.cropRectangle,
                topLeft = cropRect.topLeft,
                size = cropRect.size,
                style = Stroke(width = cornerStroke)
            )
        }

        // Skips all guide drawing once the fade is effectively zero. At a fade of 0.5, a gridline
        // alpha of 0.6 is drawn at 0.3.
        if (cropGridAlpha.value > 0.001f) {
            if (hasRuleOfThirdsGrid) {
                drawRuleOfThirdsGrid(
                    cropRect = cropRect,
                    color = cropColors.gridlines.copy(
                        alpha = cropColors.gridlines.alpha * cropGridAlpha.value
                    ),
                    strokeWidth = gridStroke
                )
            }
            // Draws a thinner oval in the gridline color over the 2 dp crop outline, so it fades
            // with the other guides.
            if (hasCircleGuide) {
                drawOval(
                    color = cropColors.gridlines.copy(
                        alpha = cropColors.gridlines.alpha * cropGridAlpha.value
                    ),
                    topLeft = cropRect.topLeft,
                    size = cropRect.size,
                    style = Stroke(width = gridStroke)
                )
            }
            // Matches CROSSHAIR exactly, so the combined grid types never draw a crosshair.
            if (cropOptions.gridLinesType == GridLinesType.CROSSHAIR) {
                drawCrosshair(
                    cropRect = cropRect,
                    color = cropColors.gridlines.copy(
                        alpha = cropColors.gridlines.alpha * cropGridAlpha.value
                    ),
                    strokeWidth = gridStroke
                )
            }
        }

        // The corner length is the smaller of 28 dp and one fifth of the shorter crop side. For a
        // 100 × 60 px rect at density 1 that is min(28, 12) = 12 px. Corners are drawn for oval
        // crops too.
        drawCropCorners(
            cropRect = cropRect,
            color = cropColors.handle,
            strokeWidth = 3.dp.toPx(),
            cornerLength = min(28.dp.toPx(), min(cropRect.width, cropRect.height) / 5f)
        )
        // Edge handles appear only for FreeForm shapes, never for aspect-ratio ones.
        if (cropOptions.cropShape is CropShape.FreeForm) {
            drawFreeFormEdgeHandles(
                cropRect = cropRect,
                color = cropColors.handle,
                strokeWidth = 4.dp.toPx(),
                handleLength = 22.dp.toPx()
            )
        }
    }
}

/**
 * Maps bitmap pixels onto imageRect with separate x and y factors, so the image is stretched if
 * the rect's ratio differs from the bitmap's. For a 1000 × 500 bitmap in a 400 × 200 rect, both
 * factors are 0.4. Because the scale pivots at the origin after the translate, bitmap pixel (0, 0)
 * lands on imageRect.topLeft.
 */
private fun DrawScope.drawScaledImage(
    image: ImageBitmap,
    imageRect: Rect,
    alpha: Float
) {
    val scaleX = imageRect.width / image.width.toFloat()
    val scaleY = imageRect.height / image.height.toFloat()
    withTransform(
        transformBlock = {
            translate(left = imageRect.left, top = imageRect.top)
            scale(scaleX = scaleX, scaleY = scaleY, pivot = Offset.Zero)
        },
        drawBlock = {
            drawImage(
                image = image,
                alpha = alpha
            )
        }
    )
}

/**
 * Draws eight lines, two per corner, each running inward along one edge. Square caps extend each
 * line by half the stroke width past its ends, so the two lines at a corner meet without a notch.
 */
private fun DrawScope.drawCropCorners(
    cropRect: Rect,
    color: Color,
    strokeWidth: Float,
    cornerLength: Float
) {
    val cap = StrokeCap.Square
    drawLine(
        color = color,
        start = cropRect.topLeft,
        end = cropRect.topLeft + Offset(cornerLength, 0f),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.topLeft,
        end = cropRect.topLeft + Offset(0f, cornerLength),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.topRight,
        end = cropRect.topRight - Offset(cornerLength, 0f),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.topRight,
        end = cropRect.topRight + Offset(0f, cornerLength),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.bottomLeft,
        end = cropRect.bottomLeft + Offset(cornerLength, 0f),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.bottomLeft,
        end = cropRect.bottomLeft - Offset(0f, cornerLength),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.bottomRight,
        end = cropRect.bottomRight - Offset(cornerLength, 0f),
        strokeWidth = strokeWidth,
        cap = cap
    )
    drawLine(
        color = color,
        start = cropRect.bottomRight,
        end = cropRect.bottomRight - Offset(0f, cornerLength),
        strokeWidth = strokeWidth,
        cap = cap
    )
}

/**
 * Draws four bars, each centred on the midpoint of one edge and handleLength long. Round caps add
 * half the stroke width at each end.
 */
private fun DrawScope.drawFreeFormEdgeHandles(
    cropRect: Rect,
    color: Color,
    strokeWidth: Float,
    handleLength: Float
) {
    val halfLength = handleLength / 2f
    val center = cropRect.center
    drawLine(
        color = color,
        start = Offset(center.x - halfLength, cropRect.top),
        end = Offset(center.x + halfLength, cropRect.top),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
    drawLine(
        color = color,
        start = Offset(center.x - halfLength, cropRect.bottom),
        end = Offset(center.x + halfLength, cropRect.bottom),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
    drawLine(
        color = color,
        start = Offset(cropRect.left, center.y - halfLength),
        end = Offset(cropRect.left, center.y + halfLength),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
    drawLine(
        color = color,
        start = Offset(cropRect.right, center.y - halfLength),
        end = Offset(cropRect.right, center.y + halfLength),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
}

/**
 * Draws two vertical and two horizontal lines at one third and two thirds of the crop size. For a
 * rect with left 0 and width 300, the vertical lines fall at x = 100 and x = 200.
 */
private fun DrawScope.drawRuleOfThirdsGrid(
    cropRect: Rect,
    color: Color,
    strokeWidth: Float
) {
    val thirdWidth = cropRect.width / 3f
    val thirdHeight = cropRect.height / 3f
    repeat(2) { index ->
        val x = cropRect.left + thirdWidth * (index + 1)
        drawLine(
            color = color,
            start = Offset(x, cropRect.top),
            end = Offset(x, cropRect.bottom),
            strokeWidth = strokeWidth
        )
    }
    repeat(2) { index ->
        val y = cropRect.top + thirdHeight * (index + 1)
        drawLine(
            color = color,
            start = Offset(cropRect.left, y),
            end = Offset(cropRect.right, y),
            strokeWidth = strokeWidth
        )
    }
}

/**
 * The centre is computed the same way as cropRect.center, and both lines span the full crop rect.
 */
private fun DrawScope.drawCrosshair(
    cropRect: Rect,
    color: Color,
    strokeWidth: Float
) {
    val centerX = cropRect.left + cropRect.width / 2f
    val centerY = cropRect.top + cropRect.height / 2f
    drawLine(
        color = color,
        start = Offset(centerX, cropRect.top),
        end = Offset(centerX, cropRect.bottom),
        strokeWidth = strokeWidth
    )
    drawLine(
        color = color,
        start = Offset(cropRect.left, centerY),
        end = Offset(cropRect.right, centerY),
        strokeWidth = strokeWidth
    )
}
