/*
 * Keeps a crop screen's state in a StateFlow that the UI observes, and changes it from the
 * CropStateChangeActions passed to onStateChange and from toggleZoom. A CanvasSizeChanged must
 * come first: layout fits and centres the bitmap, places the frame and records fitRect. Until then
 * both rects are Rect.Zero, so transform returns the image rect unchanged. Pinch, drag and double
 * tap then go through transform, which keeps the image covering the frame. crop reads the current
 * imageRect and cropRect and maps the frame back to bitmap pixels.
 */
package com.garvatia.aino.kmp.ui.utils.cropkit

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.utils.cropkit.internal.CropStateChangeActions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Square keeps a 1:1 crop; Free crops the whole visible part of the image. */
enum class CropScale { Square, Free }

/**
 * AspectRatio.ratio is frame width divided by height, so 1f gives a square; with FreeForm, layout
 * makes the frame the size of the fitted image.
 */
sealed interface CropShape {
    data class AspectRatio(val ratio: Float) : CropShape
    data object FreeForm : CropShape
}

enum class GridLinesType { NONE, GRID, CIRCLE, GRID_AND_CIRCLE, CROSSHAIR }

/**
 * maxZoom caps the image width at fitRect.width * maxZoom in transform, so 5f allows five times
 * the fitted width.
 */
data class CropOptions(
    val cropShape: CropShape = CropShape.AspectRatio(1f),
    val gridLinesType: GridLinesType = GridLinesType.GRID,
    val maxZoom: Float = 5f,
)

data class CropColors(
    val overlay: Color,
    val overlayActive: Color,
    val cropRectangle: Color,
    val gridlines: Color,
    val handle: Color,
)

/**
 * cropOptions gives a 1:1 frame, grid lines and 5x zoom; cropColors uses white lines and handles
 * over a translucent black overlay.
 */
object CropDefaults {
    fun cropOptions(): CropOptions = CropOptions()

    fun cropColors(): CropColors = CropColors(
        overlay = Color.Black.copy(alpha = 0.55f),
        overlayActive = Color.Black.copy(alpha = 0.35f),
        cropRectangle = Color.White,
        gridlines = Color.White.copy(alpha = 0.7f),
        handle = Color.White,
    )
}

/**
 * [imageRect] is where the image is drawn on the canvas and [cropRect] the part that is kept;
 * both are in canvas pixels.
 */
data class CropState(
    val imageBitmap: ImageBitmap,
    val imageRect: Rect = Rect.Zero,
    val cropRect: Rect = Rect.Zero,
    val isDragging: Boolean = false,
    val gridlinesActive: Boolean = false,
)

/**
 * The crop frame stays where the canvas size puts it; pan and zoom move the image under it, and
 * the image always covers the frame.
 */
class CropController(
    bitmap: ImageBitmap,
    val cropOptions: CropOptions,
    val cropColors: CropColors,
    private val density: Density,
) {
    /**
     * Starts with only the bitmap, so imageRect and cropRect stay Rect.Zero until the first
     * CanvasSizeChanged.
     */
    private val _state = MutableStateFlow(CropState(bitmap))
    val state: StateFlow<CropState> = _state
    /**
     * The image rect from the last layout: toggleZoom returns to it, and transform treats it as
     * the smallest width and the base for maxZoom.
     */
    private var fitRect = Rect.Zero

    /**
     * Each action replaces the whole state value; a TransformBy turns both the drag flag and the
     * gridlines flag on.
     */
    fun onStateChange(action: CropStateChangeActions) {
        val current = _state.value
        _state.value = when (action) {
            is CropStateChangeActions.CanvasSizeChanged -> layout(current, action.size)
            is CropStateChangeActions.TransformBy -> current.copy(
                imageRect = transform(current, action.centroid, action.pan, action.zoom),
                isDragging = true,
                gridlinesActive = true,
            )
            // When neither flag is set, the same state object is kept.
            CropStateChangeActions.DragEnd ->
                if (current.isDragging || current.gridlinesActive) current.copy(isDragging = false, gridlinesActive = false) else current
        }
    }

    /** Zooms in twice around [offset], or back to the whole image when already zoomed. */
    fun toggleZoom(offset: Offset) {
        val current = _state.value
        // The 1% margin keeps float drift from counting as zoomed: with a fitted width of 300, a
        // width of 302 is under the 303 limit.
        val zoomed = current.imageRect.width > fitRect.width * 1.01f
        _state.value = if (zoomed) {
            // Snaps back to the centred layout rect, which contains the frame that layout centred
            // inside it.
            current.copy(imageRect = fitRect)
        } else {
            // A zoom of 2 around the tapped point with no pan, bounded by the same limits as a
            // pinch.
            current.copy(imageRect = transform(current, offset, Offset.Zero, 2f))
        }
    }

    /** The framed part of the image at bitmap resolution, scaled down to [maxDimension] if given. */
    fun crop(maxDimension: Int? = null): ImageBitmap {
        val current = _state.value
        val bitmap = current.imageBitmap
        val image = current.imageRect
        val frame = current.cropRect
        // Bitmap pixels per canvas pixel: a 1200-pixel bitmap drawn 300 wide gives 4, so a frame
        // 50 px in from the image edge and 200 wide maps to left 200 and width 800.
        val scaleX = bitmap.width / image.width
        val scaleY = bitmap.height / image.height
        // The clamps keep the source region inside the bitmap and at least one pixel wide and
        // high.
        val left = ((frame.left - image.left) * scaleX).roundToInt().coerceIn(0, bitmap.width - 1)
        val top = ((frame.top - image.top) * scaleY).roundToInt().coerceIn(0, bitmap.height - 1)
        val width = (frame.width * scaleX).roundToInt().coerceIn(1, bitmap.width - left)
        val height = (frame.height * scaleY).roundToInt().coerceIn(1, bitmap.height - top)
        // A null or non-positive maxDimension means the longer side itself, so no downscaling.
        val limit = maxDimension?.takeIf { it > 0 } ?: max(width, height)
        // Never upscales: 800x600 with maxDimension 400 gives 0.5 and a 400x300 output.
        val scale = min(1f, limit.toFloat() / max(width, height))
        val output = ImageBitmap(max(1, (width * scale).roundToInt()), max(1, (height * scale).roundToInt()))
        Canvas(output).drawImageRect(
            image = bitmap,
            srcOffset = IntOffset(left, top),
            srcSize = IntSize(width, height),
            dstOffset = IntOffset.Zero,
            dstSize = IntSize(output.width, output.height),
            paint = Paint().apply { filterQuality = FilterQuality.High },
        )
        return output
    }

    private fun layout(current: CropState, canvas: Size): CropState {
        // A zero or negative canvas leaves the earlier layout in place.
        if (canvas.width <= 0f || canvas.height <= 0f) return current
        val bitmap = current.imageBitmap
        val padding = with(density) { 16.dp.toPx() }
        val availableWidth = max(1f, canvas.width - padding * 2)
        val availableHeight = max(1f, canvas.height - padding * 2)
        // One scale for both axes that fits the bitmap into the padded area, which may enlarge it.
        // At density 2 the padding is 32 px, so a 400x800 canvas leaves 336x736; a 1200x900 bitmap
        // gets 0.28 and becomes 336x252, placed at left 32, top 274.
        val fit = min(availableWidth / bitmap.width, availableHeight / bitmap.height)
        val imageSize = Size(bitmap.width * fit, bitmap.height * fit)
        val image = Rect(
            Offset((canvas.width - imageSize.width) / 2f, (canvas.height - imageSize.height) / 2f),
            imageSize,
        )
        // For AspectRatio, the largest frame of that ratio inside the image: 336x252 with ratio 1
        // gives 252x252.
        val frameSize = when (val shape = cropOptions.cropShape) {
            is CropShape.AspectRatio -> {
                val width = min(image.width, image.height * shape.ratio)
                Size(width, width / shape.ratio)
            }
            CropShape.FreeForm -> image.size
        }
        val frame = Rect(
            Offset(image.center.x - frameSize.width / 2f, image.center.y - frameSize.height / 2f),
            frameSize,
        )
        // Each resize resets fitRect and the image rect, which drops any zoom or pan.
        fitRect = image
        return current.copy(imageRect = image, cropRect = frame)
    }

    private fun transform(current: CropState, centroid: Offset, pan: Offset, zoom: Float): Rect {
        val image = current.imageRect
        val frame = current.cropRect
        // Before the first layout nothing can be scaled, so the rect is returned as is.
        if (image.width <= 0f || fitRect.width <= 0f) return image
        // The smallest width that still covers the frame: not under the fitted width, the frame
        // width, or the width whose height reaches the frame height at the image's aspect ratio.
        val minWidth = max(fitRect.width, max(frame.width, frame.height * image.width / image.height))
        val width = (image.width * zoom).coerceIn(minWidth, fitRect.width * cropOptions.maxZoom)
        val factor = width / image.width
        val height = image.height * factor
        // Keeps the canvas point under the centroid fixed while scaling, then adds the pan. Image
        // left 0 and width 300 with centroid x 150 and zoom 2 gives left -150 and width 600, so x
        // 150 stays on the image's middle.
        var left = centroid.x - (centroid.x - image.left) * factor + pan.x
        var top = centroid.y - (centroid.y - image.top) * factor + pan.y
        // Keeps the image edges outside the frame: with a frame from 100 to 300 and width 600,
        // left stays within -300..100.
        left = left.coerceIn(frame.right - width, frame.left)
        top = top.coerceIn(frame.bottom - height, frame.top)
        return Rect(left, top, left + width, top + height)
    }
}
