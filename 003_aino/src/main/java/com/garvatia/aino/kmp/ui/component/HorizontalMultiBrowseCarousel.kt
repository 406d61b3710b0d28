/*
 * Shows a horizontally scrolling row of fixed-size rounded images, each loaded with the given HTTP
 * headers and falling back to the placeholder painter while loading or on error. Under the row, a
 * line of dots marks the current slide, and the row's scroll state drives which dot is
 * highlighted.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade

/**
 * itemWidth and itemAspectRatio fix the size of each slide: with the defaults, a slide is 230.dp
 * wide and 230 / (4/3) = 172.5.dp tall.
 */
@Composable
fun HorizontalMultiBrowseCarousel(
    imageUrls: List<String>,
    imageRequestHeaders: NetworkHeaders,
    placeholder: Painter,
    modifier: Modifier = Modifier,
    itemWidth: Dp = 230.dp,
    itemAspectRatio: Float = 4f / 3f,
) {
    val listState = rememberLazyListState()

    // The index comes from the first visible item, so the highlighted dot follows the leftmost
    // slide, even a partly scrolled one, rather than the centred slide.
    val activeIndex by derivedStateOf { listState.firstVisibleItemIndex }

    // An empty list still shows one placeholder slide
    val safeUrls = if (imageUrls.isEmpty()) listOf("") else imageUrls

    ScrollLazyRow(
        state = listState,
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // A blank URL is passed as null data, so the slide shows the placeholder painter instead
        // of loading.
        itemsIndexed(safeUrls) { _, url ->
            AsyncImage(
                model = ImageRequest.Builder(LocalPlatformContext.current)
                    .data(if (url.isNotBlank()) url else null)
                    .httpHeaders(imageRequestHeaders)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .width(itemWidth)
                    .aspectRatio(itemAspectRatio)
                    .clip(RoundedCornerShape(28.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainer),
                placeholder = placeholder,
                error = placeholder
            )
        }
    }

    // Dots appear only for two or more slides, so an empty list, which still yields one slide,
    // gets none.
    if (safeUrls.size > 1) {
        // fillMaxWidth followed by wrapContentWidth centres the dots across the full width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .wrapContentWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Each dot takes 6.dp plus 3.dp padding on each side, so five slides give a 60.dp-wide
            // row.
            safeUrls.indices.forEach { index ->
                val dotColor = if (index == activeIndex) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.outline
                }

                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp)
                        .size(6.dp)
                        .clip(RoundedCornerShape(percent = 50))
                        .background(dotColor)
                )
            }
        }
    }
}
