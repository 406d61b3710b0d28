package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.network.NetworkHeaders
import kotlin.math.abs
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ImagePreviewDialog(
    onDismissRequest: () -> Unit,
    imageBitmap: ImageBitmap? = null,
    imageBytes: List<ByteArray>? = null,
    imageUrl: String? = null,
    imageUrls: List<String>? = null,
    initialImageIndex: Int = 0,
    imageRequestHeaders: NetworkHeaders? = null,
    maxWidth: Dp = 0.dp
) {
    // Order is bitmap, then byte arrays, then URLs. A non-null imageUrls replaces imageUrl
    // entirely, even when the list is empty.
    val sources = remember(imageBitmap, imageBytes, imageUrl, imageUrls) {
        listOfNotNull(
            imageBitmap?.let(PreviewImageSource::Bitmap)
        ) + imageBytes.orEmpty().map(PreviewImageSource::Bytes) + listOfNotNull(
            imageUrls?.map(PreviewImageSource::Url)
                ?: imageUrl?.let { url -> listOf(PreviewImageSource.Url(url)) }
        ).flatten()
    }
    // With no sources nothing is shown and onDismissRequest is never called.
    if (sources.isEmpty()) return
    // Clamps into range, which is safe because the list is non-empty. With 3 sources, 7 becomes 2
    // and -1 becomes 0.
    val safeInitialIndex = initialImageIndex.coerceIn(0, sources.lastIndex)
    // A zero or negative maxWidth means no width cap, so it is passed on as null.
    val useEntireViewport = maxWidth <= 0.dp
    AinoResponsiveDialog(
        onDismissRequest = onDismissRequest,
        modifier = Modifier.fillMaxSize()
    ) {
        ImageGallery(
            sources = sources,
            initialImageIndex = safeInitialIndex,
            imageRequestHeaders = imageRequestHeaders,
            maxWidth = if (useEntireViewport) null else maxWidth,
            onDismissRequest = onDismissRequest
        )
    }
}

@Composable
private fun ImageGallery(
    sources: List<PreviewImageSource>,
    initialImageIndex: Int,
    imageRequestHeaders: NetworkHeaders?,
    maxWidth: Dp?,
    onDismissRequest: () -> Unit
) {
    val pagerState = rememberPagerState(
        initialPage = initialImageIndex,
        pageCount = { sources.size }
    )
    val scope = rememberCoroutineScope()
    // Holds one zoom state per page, so each image keeps its own zoom while paging. Zoom is reset
    // only when the number of sources changes.
    val zoomStates = remember(sources.size) {
        List(sources.size) { ZoomState() }
    }
    val currentKeyboardFocusRequester = remember { FocusRequester() }

    // Ignores indexes outside the gallery, so callers may pass a neighbour that does not exist.
    fun showPage(pagerState: PagerState, scope: CoroutineScope, index: Int) {
        if (index !in sources.indices) return
        scope.launch {
            pagerState.animateScrollToPage(
                page = index,
                animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing)
            )
        }
    }

    // Takes focus once on entry so arrow keys work without a click first.
    LaunchedEffect(currentKeyboardFocusRequester) {
        currentKeyboardFocusRequester.requestFocus()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.96f))
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only KeyDown events get here, so a key press and release counts as one step.
                when (event.key) {
                    // Returns false at either end so the key event is left unconsumed for other
                    // handlers.
                    Key.DirectionLeft -> {
                        if (pagerState.currentPage > 0) {
                            showPage(pagerState, scope, pagerState.currentPage - 1)
                            true
                        } else {
                            false
                        }
                    }
                    Key.DirectionRight -> {
                        if (pagerState.currentPage < sources.lastIndex) {
                            showPage(pagerState, scope, pagerState.currentPage + 1)
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
            .focusRequester(currentKeyboardFocusRequester)
            .focusable()
    ) {
        GalleryTopBar(
            currentIndex = pagerState.currentPage,
            imageCount = sources.size,
            onDismissRequest = onDismissRequest
        )
        // Composes one extra page on each side so neighbouring images can load before they scroll
        // into view.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
                .clip(MaterialTheme.shapes.large),
            beyondViewportPageCount = 1,
            pageContent = { page ->
                val pageOffset = abs(
                    pagerState.currentPage - page + pagerState.currentPageOffsetFraction
                ).coerceIn(0f, 1f)
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        // Fades and shrinks a page as it moves away from the center.
                        .graphicsLayer {
                            // Alpha ranges from 1 at the center down to 0.52 one page away; 0.75
                            // gives 0.64.
                            alpha = 1f - (pageOffset * 0.48f)
                            // Scale ranges from 1 down to 0.965 one page away.
                            val scale = 1f - (pageOffset * 0.035f)
                            scaleX = scale
                            scaleY = scale
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // widthIn comes before fillMaxWidth, so the image fills the width only up to
                    // maxWidth.
                    val imageModifier = if (maxWidth == null) {
                        Modifier.fillMaxSize()
                    } else {
                        Modifier
                            .fillMaxHeight()
                            .widthIn(max = maxWidth)
                            .fillMaxWidth()
                    }
                    // Index into zoomStates by page, not by current page, so off-screen neighbours
                    // keep their own zoom.
                    Zoomable(
                        modifier = imageModifier,
                        state = zoomStates[page],
                        content = { zoomModifier, onIntrinsicSizeChanged ->
                            GalleryImage(
                                source = sources[page],
                                imageRequestHeaders = imageRequestHeaders,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .then(zoomModifier),
                                onIntrinsicSizeChanged = onIntrinsicSizeChanged
                        )
                        }
                    )
                }
            }
        )
        // Previous and Next buttons appear only when there is more than one image.
        if (sources.size > 1) {
            // At either end this is -1 or equal to the size. showPage ignores such indexes, so the
            // buttons stay clickable but do nothing there.
            val leftIndex = pagerState.currentPage - 1
            val rightIndex = pagerState.currentPage + 1
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AinoEnterpriseButton(
                    enterpriseStyle = AinoEnterpriseButtonStyle.Secondary,
                    onClick = { showPage(pagerState, scope, leftIndex) }
                ) {
                    Text("Previous")
                }
                Spacer(modifier = Modifier.weight(1f))
                AinoEnterpriseButton(
                    enterpriseStyle = AinoEnterpriseButtonStyle.Secondary,
                    onClick = { showPage(pagerState, scope, rightIndex) }
                ) {
                    Text("Next")
                }
            }
        }
    }
}

@Composable
private fun GalleryTopBar(
    currentIndex: Int,
    imageCount: Int,
    onDismissRequest: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outlineVariant,
                shape = MaterialTheme.shapes.small
            )
            .background(Color(0x8C222222))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The counter is shown only for galleries of two or more images and is 1-based, so the
        // first of 3 reads "1 / 3".
        if (imageCount > 1) {
            AinoEnterpriseSurface(
                enterpriseStyle = AinoEnterpriseSurfaceStyle.Pill,
            ) {
                Text(
                    text = "${currentIndex + 1} / $imageCount",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                    color = Color.White
                )
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        AinoEnterpriseButton(
            enterpriseStyle = AinoEnterpriseButtonStyle.Secondary,
            onClick = onDismissRequest,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
        ) {
            Text("Close")
        }
    }
}
