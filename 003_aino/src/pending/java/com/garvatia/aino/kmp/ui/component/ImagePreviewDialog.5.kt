package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * ARGB with alpha 0xCC, i.e. 204/255 ≈ 80% opaque.
 */
private val GalleryChrome = Color(0xCC202226)
private val GalleryChromeBorder = Color.White.copy(alpha = 0.14f)

@Composable
private fun GalleryRoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.size(48.dp),
        shape = CircleShape,
        color = GalleryChrome,
        border = BorderStroke(1.dp, GalleryChromeBorder),
    ) {
        galleryRoundIconButtonContent(onClick, icon, contentDescription)
    }
}

// Returns null when the bytes cannot be decoded as an image.
private fun ByteArray.toImageBitmapOrNull(): ImageBitmap? =
    runCatching { decodeToImageBitmap() }.getOrNull()

@Composable
private fun Zoomable(
    modifier: Modifier = Modifier,
    state: ZoomState,
    content: @Composable (Modifier, (IntSize) -> Unit) -> Unit,
) {
    // Animations started from gestures are cancelled when Zoomable leaves composition.
    val scope = rememberCoroutineScope()
    // Tap and zoom are two pointerInput handlers so double-tap detection and the per-gesture zoom
    // loop run independently.
    BoxWithConstraints(
        modifier = modifier
            .onSizeChanged(remember(state) { state::updateViewport })
            .pointerInput(
                state,
                remember(state, scope) {
                    // Remembered on state and scope so recomposition keeps the same handler
                    // instead of restarting input handling.
                    PointerInputEventHandler {
                        detectTapGestures(
                            onDoubleTap = { tapLocation -> state.toggleDoubleTap(scope, tapLocation) },
                        )
                    }
                },
            )
            .pointerInput(
                state,
                remember(state, scope) {
                    PointerInputEventHandler {
                        awaitEachGesture {
                            // awaitEachGesture restarts this after every pointer is lifted, so
                            // each gesture is handled once.
                            zoomableGesture(state, scope)
                        }
                    }
                },
            ),
    ) {
        zoomableContent(content, state, this)
    }
}

private fun imageGalleryShowPage(sources: List<PreviewImageSource>, pagerState: PagerState, scope: CoroutineScope, index: Int) {
    // Skips out-of-range indices and the page already shown, so taps never start an animation that
    // has nowhere to go.
    if (index !in sources.indices || index == pagerState.currentPage) return
    // The scroll animates in the caller's scope and stops if that scope is cancelled.
    scope.launch { pagerState.animateScrollToPage(index) }
}

internal fun galleryThumbnailStripSize(thumbnailSize: State<Dp>): Dp = thumbnailSize.value

internal fun galleryThumbnailStripBorderColor(borderColor: State<Color>): Color = borderColor.value

private fun galleryImageIsLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

internal fun setGalleryImageIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}
