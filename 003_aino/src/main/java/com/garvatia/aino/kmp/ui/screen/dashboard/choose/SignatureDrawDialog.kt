/*
 * Shows a full-screen dialog where the user draws a signature by dragging on a square white canvas
 * and returns it as a cropped `ImageBitmap`. Each drag becomes one stroke, stored in Compose state
 * as a list of canvas-pixel points. `drawStroke` redraws all strokes every frame. On confirm,
 * `createSignatureBitmap` asks `calculateSignatureBounds` for the smallest padded box around every
 * point, then redraws the strokes shifted into a bitmap of that size. The screen and the export
 * use the same ink colour, stroke width, caps and joins, so the bitmap matches what was drawn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Broom
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Ink colour used both for on-screen drawing and for the exported bitmap.
 */
private val SignatureInkBlue = Color(0xFF4E56D8)
/**
 * Lower and upper limits for the stroke width that `calculateSignatureStrokeWidth` derives from
 * the canvas width.
 */
private val SignatureStrokeMinWidth = 4.5.dp
private val SignatureStrokeMaxWidth = 9.dp
/**
 * Smallest margin added around the signature when cropping for export, whatever the stroke width.
 */
private val SignatureExportPaddingMin = 4.dp

/**
 * Visibility is controlled entirely by `showDialog`, and every way out sets it to false. The
 * callback gets the bitmap first, and the dialog closes afterwards.
 */
@Composable
fun SignatureDrawDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    onConfirm: (ImageBitmap) -> Unit = {},
) {
    if (showDialog.value) {
        // Back press closes the dialog, but a tap outside it does not. Turning off the platform
        // default width lets the content fill the whole screen.
        AinoDialog(
            onDismissRequest = {
                showDialog.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
        ) {
            Surface(color = MaterialTheme.colorScheme.background) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // `onConfirm` runs before the dialog is hidden, so the caller receives the
                    // bitmap while the dialog is still shown.
                    SignatureDrawContent(
                        onConfirm = {
                            onConfirm(it)
                            showDialog.value = false
                        },
                        onBackClick = {
                            showDialog.value = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Holds all drawing state: the stroke list, the index of the stroke being drawn and the measured
 * canvas size. It derives the pixel stroke width and export padding from the canvas size.
 */
@Composable
private fun SignatureDrawContent(
    onConfirm: (ImageBitmap) -> Unit,
    onBackClick: () -> Unit,
) {
    // Each inner list is one stroke. Strokes are replaced, never changed in place, so assigning a
    // new list to an index is what triggers a redraw.
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    // Index in `strokes` of the stroke that the current drag extends. It is null between drags,
    // and also when a drag began outside the canvas, so those drags add nothing.
    var activeStrokeIndex by remember { mutableStateOf<Int?>(null) }
    // Stays zero until the canvas is first laid out. While it is zero, `isInside` rejects every
    // touch and the export returns null.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    // Recomputed only when the size or density changes. For example, a 400dp-wide canvas gives
    // 6dp, a 200dp canvas gives 3dp (raised to 4.5dp), and an 800dp canvas gives 12dp (lowered to
    // 9dp).
    val strokeWidth = remember(canvasSize, density) {
        calculateSignatureStrokeWidth(canvasSize, density)
    }
    val strokeWidthPx = with(density) { strokeWidth.toPx() }
    // Padding is three quarters of the stroke width, but never below 4dp. A 6dp stroke gives
    // 4.5dp; a 4.5dp stroke gives 3.375dp, which is raised to 4dp.
    val exportPadding = remember(strokeWidth) {
        (strokeWidth * 0.75f).coerceAtLeast(SignatureExportPaddingMin)
    }
    val exportPaddingPx = with(density) { exportPadding.toPx() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim)
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 10.dp, end = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                AppBarButton(
                    backgroundColor = MaterialTheme.colorScheme.surfaceBright,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    icon = PhosphorIcons.Bold.X,
                    iconSize = 18.dp,
                    onClick = onBackClick,
                )
            }

            // Takes all the height left between the close-button row and the action row.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                BoxWithConstraints(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Keep the drawing area square, fitted to the shorter side
                    val signatureCanvasModifier = when {
                        // When the space is already square, the canvas simply fills it.
                        maxWidth == maxHeight -> Modifier.fillMaxSize()
                        // If the width is the shorter side, the square's side equals the width;
                        // otherwise (the `else` branch) it equals the height.
                        maxWidth < maxHeight -> Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)

                        else -> Modifier
                            .fillMaxHeight()
                            .aspectRatio(1f)
                    }

                    Box(
                        modifier = Modifier
                            .then(signatureCanvasModifier)
                            .background(Color.White),
                    ) {
                        // The canvas size reported here is the size used for the touch bounds
                        // check, the stroke width and the export clamping.
                        Canvas(
                            modifier = Modifier
                                .fillMaxSize()
                                .onSizeChanged { canvasSize = it }
                                .background(Color.Transparent)
                                .pointerInput(canvasSize) {
                                    detectDragGestures(
                                        onDragStart = { offset ->
                                            if (isInside(offset, canvasSize)) {
                                                // The list size is read before adding, so it is
                                                // exactly the index the new stroke will occupy.
                                                val updatedIndex = strokes.size
                                                strokes.add(listOf(offset))
                                                activeStrokeIndex = updatedIndex
                                            }
                                        },
                                        onDrag = { change, _ ->
                                            val currentIndex = activeStrokeIndex ?: return@detectDragGestures
                                            val currentOffset = change.position
                                            strokes[currentIndex] = strokes[currentIndex] + currentOffset
                                            change.consume()
                                        },
                                        onDragEnd = {
                                            activeStrokeIndex = null
                                        },
                                        onDragCancel = {
                                            activeStrokeIndex = null
                                        },
                                    )
                                },
                        ) {
                            // The canvas redraws every stroke from scratch whenever `strokes`
                            // changes.
                            strokes.forEach { points ->
                                drawStroke(
                                    scope = this,
                                    points = points,
                                    strokeWidthPx = strokeWidthPx,
                                )
                            }
                        }
                    }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spacer absorbs the free width, pushing both buttons to the end of the row.
                Spacer(Modifier.weight(1f))
                // The clear button removes every stroke at once, with no undo. It is disabled
                // while there is nothing to clear.
                MyButton(
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainer,
                        disabledContainerColor = MaterialTheme.colorScheme.surfaceContainer.copy(
                            alpha = 0.8f,
                        ),
                    ),
                    textColor = MaterialTheme.colorScheme.onSurface,
                    startIcon = PhosphorIcons.Bold.Broom,
                    iconSize = 18.dp,
                    isEnabled = strokes.isNotEmpty(),
                    onClick = {
                        if (strokes.isNotEmpty()) {
                            strokes.clear()
                        }
                    },
                )
                Spacer(Modifier.width(10.dp))
                // Sends a copy of the strokes for export, so the bitmap is built from a fixed
                // snapshot of the list.
                MyButton(
                    text = stringResource(TextKey.confirm),
                    textColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        disabledContainerColor = MaterialTheme.colorScheme.primaryContainer.copy(
                            alpha = 0.8f,
                        ),
                    ),
                    startIcon = PhosphorIcons.Bold.Check,
                    iconSize = 18.dp,
                    isEnabled = strokes.isNotEmpty(),
                    onClick = {
                        val signatureBitmap = createSignatureBitmap(
                            strokes = strokes.toList(),
                            canvasSize = canvasSize,
                            strokeWidthPx = strokeWidthPx,
                            paddingPx = exportPaddingPx,
                        )
                        if (signatureBitmap != null) {
                            // If the export returns null (for example, the canvas was never
                            // measured), nothing happens and the dialog stays open.
                            onConfirm(signatureBitmap)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Draws one stroke on the on-screen canvas. An empty stroke draws nothing. A single point becomes
 * a filled circle whose diameter equals the stroke width, so a tap leaves a dot as thick as a
 * line.
 */
private fun drawStroke(
    scope: DrawScope,
    points: List<Offset>,
    strokeWidthPx: Float,
) {
    if (points.isEmpty()) return
    if (points.size == 1) {
        scope.drawCircle(
            color = SignatureInkBlue,
            radius = strokeWidthPx / 2f,
            center = points.first(),
        )
        return
    }

    // Joins the points with straight segments in drawing order; round caps and joins smooth the
    // corners between them.
    val path = Path().apply {
        moveTo(points.first().x, points.first().y)
        points.drop(1).forEach { point ->
            lineTo(point.x, point.y)
        }
    }
    scope.drawPath(
        path = path,
        color = SignatureInkBlue,
        style = Stroke(
            width = strokeWidthPx,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )
}

/**
 * Returns null if the canvas has no size, there are no strokes, or no bounds can be computed.
 * Otherwise it returns a bitmap covering only the padded area around the ink.
 */
private fun createSignatureBitmap(
    strokes: List<List<Offset>>,
    canvasSize: IntSize,
    strokeWidthPx: Float,
    paddingPx: Float,
): ImageBitmap? {
    if (canvasSize.width <= 0 || canvasSize.height <= 0 || strokes.isEmpty()) {
        return null
    }

    val bounds = calculateSignatureBounds(
        strokes = strokes,
        canvasSize = canvasSize,
        strokeWidthPx = strokeWidthPx,
        paddingPx = paddingPx,
    ) ?: return null

    // The bitmap is exactly the size of the crop box, and its origin matches `bounds.left` and
    // `bounds.top` in canvas pixels.
    val bitmap = ImageBitmap(bounds.width, bounds.height)
    val canvas = Canvas(bitmap)
    // These paints match `drawStroke`: the same colour, width, round caps and joins, and fill for
    // single-point dots.
    val strokePaint = Paint().apply {
        color = SignatureInkBlue
        style = PaintingStyle.Stroke
        this.strokeWidth = strokeWidthPx
        strokeCap = StrokeCap.Round
        strokeJoin = StrokeJoin.Round
        isAntiAlias = true
    }
    val dotPaint = Paint().apply {
        color = SignatureInkBlue
        style = PaintingStyle.Fill
        isAntiAlias = true
    }

    // Strokes are shifted so the cropped bounds start at the bitmap origin
    strokes.forEach { points ->
        if (points.isEmpty()) return@forEach
        // A single point is exported as a dot of the same radius as on screen, shifted into bitmap
        // coordinates.
        if (points.size == 1) {
            val point = points.first()
            canvas.drawCircle(
                center = point.translateBy(-bounds.left, -bounds.top),
                radius = strokeWidthPx / 2f,
                paint = dotPaint,
            )
            return@forEach
        }

        // Every point has the crop origin subtracted, so ink at canvas x = 120 with `bounds.left`
        // = 77 lands at bitmap x = 43.
        val path = Path().apply {
            moveTo(points.first().x - bounds.left, points.first().y - bounds.top)
            points.drop(1).forEach { point ->
                lineTo(point.x - bounds.left, point.y - bounds.top)
            }
        }
        canvas.drawPath(path, strokePaint)
    }
    return bitmap
}

/**
 * Crop box in canvas pixels. `left` and `top` are whole numbers because they were floored. `width`
 * and `height` are at least 1, so they always make a valid bitmap size.
 */
private data class SignatureBounds(
    val left: Float,
    val top: Float,
    val width: Int,
    val height: Int,
)

/**
 * Finds the smallest box holding every point of every stroke, grows it by a margin, clamps it to
 * the canvas, and rounds it outward to whole pixels. Returns null only when no stroke has any
 * point.
 */
private fun calculateSignatureBounds(
    strokes: List<List<Offset>>,
    canvasSize: IntSize,
    strokeWidthPx: Float,
    paddingPx: Float,
): SignatureBounds? {
    val allPoints = strokes.flatten()
    if (allPoints.isEmpty()) return null

    /**
     * The margin covers half the stroke width, which is how far ink reaches past a point's centre,
     * plus the padding. An 18px stroke with 13.5px padding gives a margin of 22.5px.
     */
    val margin = strokeWidthPx / 2f + paddingPx
    val minX = allPoints.minOf { it.x }
    val minY = allPoints.minOf { it.y }
    val maxX = allPoints.maxOf { it.x }
    val maxY = allPoints.maxOf { it.y }

    // Expand by the margin but stay within the canvas
    val left = (minX - margin).coerceIn(0f, canvasSize.width.toFloat())
    val top = (minY - margin).coerceIn(0f, canvasSize.height.toFloat())
    val right = (maxX + margin).coerceIn(0f, canvasSize.width.toFloat())
    val bottom = (maxY + margin).coerceIn(0f, canvasSize.height.toFloat())

    /**
     * Rounding the start down and the span up keeps the box from cutting into the ink. For
     * example, with minX 100.3 and margin 22.5, left is 77.8, floored to 77; with maxX 300.6,
     * right is 323.1, and the width is ceil(323.1 − 77) = 247.
     */
    val normalizedLeft = floor(left)
    val normalizedTop = floor(top)
    /**
     * Ensures a width and height of at least 1 pixel, since `ImageBitmap` needs both to be
     * positive.
     */
    val width = ceil(right - normalizedLeft).roundToInt().coerceAtLeast(1)
    val height = ceil(bottom - normalizedTop).roundToInt().coerceAtLeast(1)

    return SignatureBounds(
        left = normalizedLeft,
        top = normalizedTop,
        width = width,
        height = height,
    )
}

/**
 * Sets the stroke width to 1.5% of the canvas width in dp, kept between the min and max constants.
 * Only the width is used; the canvas is square, so the height is the same. An unmeasured canvas
 * falls back to the minimum.
 */
private fun calculateSignatureStrokeWidth(
    canvasSize: IntSize,
    density: Density,
): Dp {
    val baseSize = with(density) { canvasSize.width.toDp() }
    return if (baseSize <= 0.dp) {
        SignatureStrokeMinWidth
    } else {
        (baseSize * 0.015f).coerceIn(
            SignatureStrokeMinWidth,
            SignatureStrokeMaxWidth,
        )
    }
}

/**
 * Both edges are inclusive, so a touch exactly on the right or bottom border still counts. A
 * zero-sized area accepts nothing.
 */
internal fun isInside(offset: Offset, size: IntSize): Boolean {
    if (size.width <= 0 || size.height <= 0) return false
    return offset.x in 0f..size.width.toFloat() &&
        offset.y in 0f..size.height.toFloat()
}

/**
 * Shifts a point by the given amounts; the export uses negative values to move points into bitmap
 * coordinates.
 */
private fun Offset.translateBy(dx: Float, dy: Float): Offset {
    return Offset(x = x + dx, y = y + dy)
}
