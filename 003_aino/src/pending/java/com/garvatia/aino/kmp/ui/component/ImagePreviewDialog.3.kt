package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.httpHeaders
import coil3.network.NetworkHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * ARGB with alpha 0xCC, 204/255 or about 80% opaque, so the image shows faintly behind the bar and
 * close button.
 */
private val GalleryChrome = Color(0xCC202226)
private val GalleryChromeBorder = Color.White.copy(alpha = 0.14f)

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
        // Drawn after the centred counter in the same Box, so the close button sits above it if
        // they overlap on narrow widths.
        GalleryRoundIconButton(
            icon = PhosphorIcons.Bold.X,
            contentDescription = stringResource(TextKey.close),
            onClick = onDismissRequest,
            modifier = Modifier.align(Alignment.TopEnd)
        )
    }
}

@Composable
private fun GalleryThumbnailStrip(
    sources: List<PreviewImageSource>,
    selectedIndex: Int,
    imageRequestHeaders: NetworkHeaders?,
    state: LazyListState,
    onSelect: (Int) -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
    ) {
        GalleryThumbnailStripContent(
            state = state,
            sources = sources,
            selectedIndex = selectedIndex,
            onSelect = onSelect,
            imageRequestHeaders = imageRequestHeaders
        )
    }
}

@Composable
private fun GalleryThumbnail(
    source: PreviewImageSource,
    imageRequestHeaders: NetworkHeaders?,
    modifier: Modifier
) {
    // Bitmap wins over url when both are set; if neither is usable, nothing is drawn and the
    // caller's modifier gets no content.
    when {
        source.bitmap != null -> {
            // Crop fills the thumbnail bounds and trims the overflow, keeping every cell the same
            // size.
            Image(
                bitmap = source.bitmap,
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Crop
            )
        }
        // A blank url counts as absent, so no request is made for an empty or whitespace-only
        // string.
        !source.url.isNullOrBlank() -> {
            val context = LocalPlatformContext.current
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(source.url)
                    .apply {
                        // Headers are added only when supplied; with null the request goes out
                        // without extra headers.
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
