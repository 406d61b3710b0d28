package com.garvatia.aino.kmp.ui.component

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import coil3.network.NetworkHeaders
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.CaretLeft
import com.adamglin.phosphoricons.bold.CaretRight
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.isMobileUiPlatform
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getPlatform

private val GalleryBackground = Color(0xFF090A0C)

// Full-screen gallery: paged preview, arrow buttons, zoom controls and thumbnail strip.
@Composable
private fun ImageGallery(
    sources: List<PreviewImageSource>,
    initialImageIndex: Int,
    imageRequestHeaders: NetworkHeaders,
    maxWidth: Dp,
    onDismissRequest: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val layoutDirection = LocalLayoutDirection.current
    // The platform check is remembered so it runs once, not on every recomposition.
    val isMobile = remember { isMobileUiPlatform(getPlatform()) }
    val pagerState = rememberPagerState(
        initialPage = initialImageIndex,
        pageCount = { sources.size }
    )
    // The strip starts scrolled so the initial image is visible before the first settle.
    val thumbnailState = rememberLazyListState(initialFirstVisibleItemIndex = initialImageIndex)
    // One ZoomState per page, indexed like sources. The list is rebuilt whenever sources changes
    // so the indices stay aligned.
    val zoomStates = remember(sources) {
        List(sources.size) { ZoomState(minScale = 1f, maxScale = 6f, overfitRatio = 2.8f) }
    }
    // Throws when sources is empty, since the range 0..-1 is empty, so at least one image is
    // required. The clamp also keeps a stale currentPage inside the list after it shrinks.
    val currentIndex = pagerState.currentPage.coerceIn(0, sources.lastIndex)
    val currentZoomState = zoomStates[currentIndex]

    // Keep the thumbnail strip in sync and reset zoom on pages that are no longer shown.
    LaunchedEffect(pagerState.settledPage) {
        val settledIndex = pagerState.settledPage.coerceIn(0, sources.lastIndex)
        thumbnailState.animateScrollToItem(settledIndex)
        // Only states that can pan are reset, so pages left zoomed return to fit, while the
        // settled page keeps its zoom.
        zoomStates.forEachIndexed { index, zoomState ->
            if (index != settledIndex && zoomState.canPan()) {
                zoomState.reset()
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(GalleryBackground)) {
        // Swiping is enabled only on mobile and only while the current image cannot pan, so a
        // zoomed drag pans the image instead of changing the page.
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
            selectedIndex = currentIndex,
            count = sources.size,
            onDismissRequest = onDismissRequest
        )

        if (!isMobile && sources.size > 1) {
            val previousIndex = currentIndex.dec()
            val nextIndex = currentIndex.inc()
            // In RTL the targets swap, so the start-aligned button goes to currentIndex + 1 and
            // the end-aligned one to currentIndex - 1.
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
            // A button is hidden when its target falls outside the list. For example, at index 0
            // in LTR there is no start button.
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
                    onClick = { showPage(sources, pagerState, scope, previousPageIndex) }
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
                    onClick = { showPage(sources, pagerState, scope, nextPageIndex) }
                )
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (!isMobile) {
                // The 0.001 margin absorbs float drift at the limits. For example, a scale of
                // 1.0004 counts as minimum, so zoom-out is disabled.
                val canZoomOut = currentZoomState.scale.value > currentZoomState.minScale + 0.001f
                val canZoomIn = currentZoomState.scale.value < currentZoomState.maxScale - 0.001f
                DesktopZoomControls(
                    canZoomOut = canZoomOut,
                    canZoomIn = canZoomIn,
                    onZoomOut = { currentZoomState.zoomOut(scope) },
                    onZoomIn = { currentZoomState.zoomIn(scope) }
                )
            }

            GalleryThumbnailStrip(
                sources = sources,
                selectedIndex = currentIndex,
                imageRequestHeaders = imageRequestHeaders,
                state = thumbnailState,
                onSelect = { index -> showPage(sources, pagerState, scope, index) }
            )
        }
    }
}
