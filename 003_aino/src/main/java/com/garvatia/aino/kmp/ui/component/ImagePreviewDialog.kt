/*
 * Shows one image, or a list of image URLs, in a full-screen dialog gallery with paging, zoom and
 * thumbnails. ImagePreviewDialog turns a bitmap, encoded bytes, a single URL or a URL list into a
 * list of PreviewImageSource and passes it through ImagePreviewGalleryContent to ImageGallery.
 * ImageGallery owns the pager state, the thumbnail list state and one ZoomState per source. The
 * arrow buttons and thumbnails change page through imageGalleryShowPage, and on mobile the pager
 * can also be swiped. Each page wraps GalleryImage in Zoomable, which feeds that page's ZoomState
 * its viewport size, image size and pointer gestures, and applies the state's transform; remote
 * images load through Coil with the optional request headers.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import coil3.network.NetworkHeaders
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.CaretLeft
import com.adamglin.phosphoricons.bold.CaretRight
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getPlatform
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.adamglin.phosphoricons.bold.X
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.decodeToImageBitmap
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import kotlin.math.abs
import kotlin.ranges.coerceIn
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlassMinus
import com.adamglin.phosphoricons.regular.MagnifyingGlassPlus
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/**
 * Opaque near-black fill behind the whole gallery.
 */
private val GalleryBackground = Color(0xFF090A0C)

/**
 * Translucent fill of the counter pill; the leading byte of the ARGB literal sets its alpha below
 * full.
 */
private val GalleryChrome = Color(0xCC202226)

/**
 * White at 14% alpha for the 1 dp ring around the counter pill.
 */
private val GalleryChromeBorder = Color.White.copy(alpha = 0.14F)

/**
 * A non-empty imageUrls wins over every other input; otherwise a bitmap, given directly or decoded
 * from imageBytes, wins over imageUrl. With no usable image it composes nothing.
 */
@Composable
fun ImagePreviewDialog(
    onDismissRequest: () -> Unit,
    imageBitmap: ImageBitmap? = null,
    imageBytes: List<Byte>? = null,
    imageUrl: String? = null,
    imageUrls: List<String> = emptyList(),
    initialImageIndex: Int = 0,
    imageRequestHeaders: NetworkHeaders? = null,
    maxWidth: Dp = 600.dp
) {
    // Recomputed only when imageBitmap or imageBytes change, so the bytes are not decoded on every
    // recomposition; a given imageBitmap skips decoding, and undecodable bytes give null.
    val bitmap = remember(imageBitmap, imageBytes) {
        imageBitmap ?: imageBytes?.toByteArray()?.toImageBitmapOrNull()
    }
    val sources = remember(bitmap, imageUrl, imageUrls) {
        when {
            imageUrls.isNotEmpty() -> {
                // Blank entries are dropped, so indexes refer to the filtered list: for "a", "",
                // "b" with initialImageIndex 2 there are 2 sources and the index is clamped to 1.
                imageUrls.filter { it.isNotBlank() }.map { PreviewImageSource(url = it) }
            }

            else -> {
                // At most one source: the bitmap if present, else a non-blank imageUrl, else an
                // empty list.
                listOfNotNull(
                    bitmap?.let { PreviewImageSource(bitmap = it) }
                        ?: imageUrl?.takeIf { it.isNotBlank() }?.let { PreviewImageSource(url = it) }
                )
            }
        }
    }
    // Returning here keeps the dialog closed and keeps coerceIn below from running with lastIndex
    // -1, an empty range on which it throws.
    if (sources.isEmpty()) return

    // For example -3 becomes 0, and 10 with 4 sources becomes 3.
    val safeInitialIndex = initialImageIndex.coerceIn(0, sources.lastIndex)
    // A list of image URLs is shown as a gallery over the whole viewport.
    val useEntireViewport = imageUrls.isNotEmpty()

    // usePlatformDefaultWidth = false lets the content size itself instead of taking the
    // platform's default dialog width.
    AinoDialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ImagePreviewGalleryContent(
            sources = sources,
            safeInitialIndex = safeInitialIndex,
            imageRequestHeaders = imageRequestHeaders,
            useEntireViewport = useEntireViewport,
            maxWidth = maxWidth,
            onDismissRequest = onDismissRequest
        )
    }
}

// Full-screen gallery: paged preview, arrow buttons, zoom controls and thumbnail strip.
@Composable
private fun ImageGallery(
    sources: List<PreviewImageSource>,
    initialImageIndex: Int,
    imageRequestHeaders: NetworkHeaders,
    maxWidth: Dp?,
    onDismissRequest: () -> Unit
) {
    // Scope for the page and zoom animations started from click handlers, which run outside
    // composition.
    val scope = rememberCoroutineScope()
    val layoutDirection = LocalLayoutDirection.current
    // Platform checked once; it decides swipe paging, arrow buttons, zoom buttons and the bottom
    // padding.
    val isMobile = remember { isMobileUiPlatform(getPlatform()) }
    // pageCount is a lambda, so the pager reads the current source count.
    val pagerState = rememberPagerState(
        initialPage = initialImageIndex,
        pageCount = { sources.size }
    )
    // Starts the strip at the initial image, so it is in place before the settle effect first
    // scrolls it.
    val thumbnailState = rememberLazyListState(initialFirstVisibleItemIndex = initialImageIndex)
    // One zoom state per source, kept by index, so each page keeps its own zoom while neighbours
    // stay composed; a new sources list creates fresh states.
    val zoomStates = remember(sources) {
        List(sources.size) { ZoomState(minScale = 1f, maxScale = 6f, doubleTapScale = 2.8f) }
    }
    // The clamp keeps the zoomStates lookup in range.
    val currentIndex = pagerState.currentPage.coerceIn(0, sources.lastIndex)
    val currentZoomState = zoomStates[currentIndex]

    // Keep the thumbnail strip in sync and reset zoom on pages that are no longer shown.
    LaunchedEffect(pagerState.settledPage) {
        // settledPage changes only once scrolling stops, so the strip scroll and zoom resets wait
        // for the end of a swipe or animation; a new settle cancels the previous run.
        val settledIndex = pagerState.settledPage.coerceIn(0, sources.lastIndex)
        thumbnailState.animateScrollToItem(settledIndex)
        zoomStates.forEachIndexed { index, zoomState ->
            if (index != settledIndex && zoomState.canPan()) {
                // Only states that can pan are reset, so pages that were never zoomed are left
                // alone.
                zoomState.reset()
            }
        }
    }

    // Later children draw over earlier ones: pager first, then top bar, arrows and the bottom
    // controls on top.
    Box(modifier = Modifier.fillMaxSize().background(GalleryBackground)) {
        // Top padding clears the top bar; the larger desktop bottom padding also clears the zoom
        // controls. Swiping is enabled only on mobile and only while the current image cannot pan,
        // so a drag on a zoomed image pans it instead of turning the page. On desktop, pages
        // change only through the buttons and thumbnails.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 64.dp, bottom = if (isMobile) 104.dp else 152.dp),
            pageSpacing = 18.dp,
            userScrollEnabled = isMobile && !currentZoomState.canPan()
        ) { page ->
            ImageGalleryPage(pagerState, maxWidth, zoomStates, sources, imageRequestHeaders, page)
        }

        GalleryTopBar(
            currentIndex = currentIndex,
            imageCount = sources.size,
            onDismissRequest = onDismissRequest
        )

        // Arrows appear on desktop only, and only when there is more than one image.
        if (!isMobile && sources.size > 1) {
            val previousIndex = currentIndex.dec()
            val nextIndex = currentIndex.inc()
            // In RTL the start edge is on the right, so the start-side button targets currentIndex
            // + 1 and the end-side one currentIndex - 1. With 3 images at index 0 in LTR, the
            // start button targets -1 and is hidden, and the end button targets 1.
            val previousPageIndex = if (layoutDirection == LayoutDirection.Ltr) {
                previousIndex
            } else {
                nextIndex
            }
            val nextPageIndex = if (layoutDirection == LayoutDirection.Ltr) {
                nextIndex
            } else {
                previousIndex
            }
            // A target outside sources.indices hides that button.
            if (previousPageIndex in sources.indices) {
                GalleryRoundIconButton(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(horizontal = 18.dp),
                    icon = if (layoutDirection == LayoutDirection.Ltr) {
                        PhosphorIcons.Bold.CaretLeft
                    } else {
                        PhosphorIcons.Bold.CaretRight
                    },
                    contentDescription = stringResource(TextKey.previous_image),
                    onClick = { imageGalleryShowPage(sources, pagerState, scope, previousPageIndex) }
                )
            }
            if (nextPageIndex in sources.indices) {
                GalleryRoundIconButton(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(horizontal = 18.dp),
                    icon = if (layoutDirection == LayoutDirection.Ltr) {
                        PhosphorIcons.Bold.CaretRight
                    } else {
                        PhosphorIcons.Bold.CaretLeft
                    },
                    contentDescription = stringResource(TextKey.next_image),
                    onClick = { imageGalleryShowPage(sources, pagerState, scope, nextPageIndex) }
                )
            }
        }

        // Bottom-anchored column: zoom buttons on desktop, stacked above the thumbnail strip.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (!isMobile) {
                // The 0.001 margin absorbs float error: a scale of 1.0004 with minScale 1 counts
                // as fully zoomed out, so the zoom-out button is disabled; the same holds just
                // below maxScale for zoom-in.
                val canZoomOut = currentZoomState.scale.value > currentZoomState.minScale + 0.001f
                val canZoomIn = currentZoomState.scale.value < currentZoomState.maxScale - 0.001f
                DesktopZoomControls(
                    canZoomOut = canZoomOut,
                    canZoomIn = canZoomIn,
                    onZoomOut = { currentZoomState.zoomOut(scope) },
                    onZoomIn = { currentZoomState.zoomIn(scope) }
                )
            }

            // selectedIndex follows currentPage, so the enlarged thumbnail also moves with a
            // swipe, not only with a tap.
            GalleryThumbnailStrip(
                sources = sources,
                selectedIndex = currentIndex,
                imageRequestHeaders = imageRequestHeaders,
                state = thumbnailState,
                onSelect = { index -> imageGalleryShowPage(sources, pagerState, scope, index) }
            )
        }
    }
}

// One page of the gallery: it fades and shrinks as it moves away from the centre, and zooms on
// its own state.
@Composable
private fun ImageGalleryPage(
    pagerState: PagerState,
    maxWidth: Dp?,
    zoomStates: List<ZoomState>,
    sources: List<PreviewImageSource>,
    imageRequestHeaders: NetworkHeaders,
    page: Int,
) {
    // Distance of this page from the scroll position, in pages, capped at 1. With currentPage 2,
    // offset fraction 0.25 and page 3: |2 - 3 + 0.25| = 0.75, giving alpha 1 - 0.36 = 0.64 and
    // scale 0.97375. A page one step or more away gets alpha 0.52 and scale 0.965.
    val pageOffset = abs(
        pagerState.currentPage - page + pagerState.currentPageOffsetFraction
    ).coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Fades and shrinks a page as it moves away from the center.
            .graphicsLayer {
                alpha = 1f - (pageOffset * 0.48f)
                val scale = 1f - (pageOffset * 0.035f)
                scaleX = scale
                scaleY = scale
            },
        contentAlignment = Alignment.Center
    ) {
        // widthIn comes before fillMaxWidth, so the fill is capped: on a 900 dp wide page with
        // maxWidth 600 dp the image area is 600 dp wide and centred by the Box. A null maxWidth,
        // as in the URL gallery, uses the whole page.
        val imageModifier = if (maxWidth == null) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxHeight()
                .widthIn(max = maxWidth)
                .fillMaxWidth()
        }
        // Uses this page's zoom state by index, the same object ImageGallery reads for the zoom
        // buttons and the swipe lock.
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

// A URL gallery fills the whole viewport; a single image is held to maxWidth.
@Composable
private fun ImagePreviewGalleryContent(
    sources: List<PreviewImageSource>,
    safeInitialIndex: Int,
    imageRequestHeaders: NetworkHeaders?,
    useEntireViewport: Boolean,
    maxWidth: Dp,
    onDismissRequest: () -> Unit
) {
    // Null headers become NetworkHeaders.EMPTY, so the gallery and its children always receive a
    // non-null value.
    ImageGallery(
        sources = sources,
        initialImageIndex = safeInitialIndex,
        imageRequestHeaders = imageRequestHeaders ?: NetworkHeaders.EMPTY,
        maxWidth = if (useEntireViewport) null else maxWidth,
        onDismissRequest = onDismissRequest
    )
}

/**
 * The counter pill is centred at the top, and the close button sits at the top end; the close
 * button calls onDismissRequest directly.
 */
@Composable
private fun GalleryTopBar(
    currentIndex: Int,
    imageCount: Int,
    onDismissRequest: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp)
    ) {
        Surface(
            modifier = Modifier.align(Alignment.TopCenter),
            shape = CircleShape,
            color = GalleryChrome,
            border = BorderStroke(1.dp, GalleryChromeBorder)
        ) {
            GalleryTopBarContent(
                currentIndex = currentIndex,
                imageCount = imageCount
            )
        }
        GalleryRoundIconButton(
            icon = PhosphorIcons.Bold.X,
            contentDescription = stringResource(TextKey.close),
            onClick = onDismissRequest,
            modifier = Modifier.align(Alignment.TopEnd)
        )
    }
}

// The counter is 1-based, so the first of 3 reads "1 / 3".
@Composable
private fun GalleryTopBarContent(
    currentIndex: Int,
    imageCount: Int
) {
    Text(
        text = "${currentIndex + 1} / $imageCount",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
        color = Color.White
    )
}

/**
 * Horizontal row of thumbnails: the selected one is 64 dp and the rest are 48 dp.
 */
@Composable
private fun GalleryThumbnailStrip(
    sources: List<PreviewImageSource>,
    selectedIndex: Int,
    imageRequestHeaders: NetworkHeaders,
    state: LazyListState,
    onSelect: (Int) -> Unit,
) {
    BoxWithConstraints {
        // maxWidth here is the BoxWithConstraints width, not the dialog parameter. On a 400 dp
        // wide strip the padding is (400 - 64) / 2 = 168 dp on each side; a strip narrower than 64
        // dp gets 0.
        val selectedThumbnailSize = 64.dp
        // Pads both ends so the first and last thumbnails can scroll to the centre.
        val contentPadding = ((maxWidth - selectedThumbnailSize) / 2f).coerceAtLeast(0.dp)
        ScrollLazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = state,
            contentPadding = PaddingValues(horizontal = contentPadding),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping a thumbnail passes its index to onSelect, which in the gallery goes to
            // imageGalleryShowPage.
            itemsIndexed(items = sources) { index, source ->
                GalleryThumbnail(
                    source = source,
                    imageRequestHeaders = imageRequestHeaders,
                    modifier = Modifier
                        .size(if (index == selectedIndex) selectedThumbnailSize else 48.dp)
                        .clickable { onSelect(index) }
                )
            }
        }
    }
}

/**
 * Draws a cropped thumbnail from the bitmap when present, else from the URL through Coil with the
 * optional headers; a source with neither draws nothing.
 */
@Composable
internal fun GalleryThumbnail(
    source: PreviewImageSource,
    imageRequestHeaders: NetworkHeaders?,
    modifier: Modifier
) {
    when {
        source.bitmap != null -> {
            Image(
                bitmap = source.bitmap,
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Crop
            )
        }
        !source.url.isNullOrBlank() -> {
            val context = LocalPlatformContext.current
            // Inside apply the receiver is the request builder, so headers are added only when
            // given; crossfade fades the image in once it loads.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(source.url)
                    .apply {
                        imageRequestHeaders?.let { httpHeaders(it) }
                    }
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Crop
            )
        }
    }
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun GalleryImage(
    source: PreviewImageSource,
    imageRequestHeaders: NetworkHeaders?,
    modifier: Modifier,
    onIntrinsicSizeChanged: (IntSize) -> Unit,
) {
    // isLoading is keyed on the URL, so a new URL starts the spinner again, while recompositions
    // with the same URL keep the current value.
    val remoteUrl = source.url
    // Show the loader only while a URL is actually in flight. Local bitmap sources
    // have no request, so they render directly and never spin.
    var isLoading by remember(remoteUrl) { mutableStateOf(!source.url.isNullOrBlank()) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        if (source.bitmap != null) {
            // A bitmap's size is known at once, so it is reported to the zoom state when the
            // bitmap first appears or changes.
            LaunchedEffect(source.bitmap) {
                source.bitmap?.let { onIntrinsicSizeChanged(IntSize(it.width, it.height)) }
            }
            Image(
                bitmap = source.bitmap,
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Fit,
            )
        } else if (!source.url.isNullOrBlank()) {
            // Success, error and cancel all clear isLoading. Only success reports the loaded
            // image's pixel size to the zoom state, before the spinner is hidden.
            AsyncImage(
                model = ImageRequest.Builder(LocalPlatformContext.current)
                    .data(source.url)
                    .apply {
                        imageRequestHeaders?.let { httpHeaders(it) }
                    }
                    .listener(
                        onCancel = { isLoading = false },
                        onError = { _, _ -> isLoading = false },
                        onSuccess = { _, result ->
                            onIntrinsicSizeChanged(IntSize(result.image.width, result.image.height))
                            isLoading = false
                        },
                    )
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Fit,
            )
        }

        // Wavy loading indicator, centred over the region that will hold the image.
        if (isLoading) {
            CircularWavyProgressIndicator(color = Color.White)
        }
    }
}

/**
 * Desktop zoom buttons: each is disabled at its limit, and its icon is then tinted white at 28%
 * alpha.
 */
@Composable
private fun DesktopZoomControls(
    onZoomOut: () -> Unit,
    canZoomOut: Boolean,
    onZoomIn: () -> Unit,
    canZoomIn: Boolean,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier) {
        Row(
            modifier = Modifier.padding(3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            IconButton(
                onClick = onZoomOut,
                enabled = canZoomOut,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.MagnifyingGlassMinus,
                    contentDescription = stringResource(TextKey.zoom_out),
                    tint = if (canZoomOut) Color.White else Color.White.copy(alpha = 0.28f),
                )
            }
            IconButton(
                onClick = onZoomIn,
                enabled = canZoomIn,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.MagnifyingGlassPlus,
                    contentDescription = stringResource(TextKey.zoom_in),
                    tint = if (canZoomIn) Color.White else Color.White.copy(alpha = 0.28f),
                )
            }
        }
    }
}

@Composable
private fun GalleryRoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A 54 dp translucent black circle around a 24 dp white icon; the pointer turns into a hand on
    // hover.
    Surface(
        modifier = modifier.size(54.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.56f)
    ) {
        IconButton(
            onClick = onClick,
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = Color.White,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

// Returns null when the bytes cannot be decoded as an image.
private fun ByteArray.toImageBitmapOrNull(): ImageBitmap? =
    runCatching { decodeToImageBitmap() }.getOrNull()

/**
 * Wraps content in a box that feeds the zoom state its viewport size and pointer gestures, and
 * gives the content the state's transform modifier.
 */
@Composable
private fun Zoomable(
    modifier: Modifier = Modifier,
    state: ZoomState,
    content: @Composable (Modifier, (IntSize) -> Unit) -> Unit,
) {
    // Scope for zoom animations started from gesture callbacks.
    val scope = rememberCoroutineScope()
    // The size callback and both gesture handlers are remembered per state, so recompositions pass
    // the same instances; a new state replaces them and, as the pointerInput key, restarts gesture
    // handling. Double taps and zoom gestures run in two separate pointerInput layers, and each
    // receives the same pointer events.
    BoxWithConstraints(
        modifier = modifier
            .onSizeChanged(remember(state) { state::updateViewport })
            .pointerInput(
                state,
                remember(state, scope) {
                    PointerInputEventHandler {
                        // A double tap toggles zoom at the tapped point through the state.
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
                        // awaitEachGesture runs zoomGestures once per gesture, from the first
                        // pointer down until all pointers lift, so each pinch or drag starts
                        // fresh.
                        awaitEachGesture {
                            zoomGestures(state, scope)
                        }
                    }
                },
            ),
    ) {
        zoomableContent(content, state, this)
    }
}

// Hands the content the zoom transform modifier and a callback that reports its measured size to the state.
@Composable
private fun zoomableContent(
    content: @Composable (Modifier, (IntSize) -> Unit) -> Unit,
    state: ZoomState,
    scope: BoxWithConstraintsScope
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The size callback is remembered per state, so the content always gets the same
        // reference; transformModifier is read again on each recomposition.
        content(state.transformModifier(), remember(state) { state::updateIntrinsicSize })
    }
}

/**
 * Out-of-range indexes and the page already shown are ignored, so tapping the selected thumbnail
 * starts no animation. Otherwise the pager animates to the page, and the settle effect in
 * ImageGallery then scrolls the strip.
 */
private fun imageGalleryShowPage(sources: List<PreviewImageSource>, pagerState: PagerState, scope: CoroutineScope, index: Int) {
    if (index !in sources.indices || index == pagerState.currentPage) return
    scope.launch { pagerState.animateScrollToPage(index) }
}

/**
 * Reads the current value; when called during composition, the caller recomposes whenever that
 * value changes.
 */
internal fun galleryThumbnailStripSize(thumbnailSize: State<Dp>): Dp = thumbnailSize.value

internal fun galleryThumbnailStripBorderColor(borderColor: State<Color>): Color = borderColor.value

private fun galleryImageIsLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

internal fun setGalleryImageIsLoading(isLoading: MutableState<Boolean>, value: Boolean) {
    isLoading.value = value
}
