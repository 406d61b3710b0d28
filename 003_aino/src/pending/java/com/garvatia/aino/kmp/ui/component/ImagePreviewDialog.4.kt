package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade

/**
 * The leading 0xCC is the alpha byte: 204/255, about 80% opaque.
 */
private val GalleryChrome = Color(0xCC202226)
private val GalleryChromeBorder = Color.White.copy(alpha = 0.14f)

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun GalleryImage(
    source: PreviewImageSource,
    imageRequestHeaders: NetworkHeaders?,
    modifier: Modifier,
    onIntrinsicSizeChanged: (IntSize) -> Unit,
) {
    // The URL is the remember key, so switching to a different URL resets isLoading to true for
    // the new request.
    val remoteUrl = source.url
    // Show the loader only while a URL is actually in flight. Local bitmap sources
    // have no request, so they render directly and never spin.
    var isLoading by remember(remoteUrl) { mutableStateOf(!source.url.isNullOrBlank()) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // A bitmap takes precedence over a URL when both are set. With neither a bitmap nor a
        // non-blank URL, the box stays empty and no loader shows, because isLoading starts false.
        if (source.bitmap != null) {
            // Keyed on the bitmap, so the size is reported once per bitmap rather than on every
            // recomposition.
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
            // Every terminal outcome (success, error, cancel) clears isLoading, so the loader
            // cannot stay up after a failed request. On success, the decoded pixel size is
            // reported before the loader is hidden.
            AsyncImage(
                model = ImageRequest.Builder(LocalPlatformContext.current)
                    .data(source.url)
                    .apply {
                        // A null value sends the request with no extra headers.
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

@Composable
private fun DesktopZoomControls(
    canZoomOut: Boolean,
    canZoomIn: Boolean,
    onZoomOut: () -> Unit,
    onZoomIn: () -> Unit,
) {
    Surface(
        shape = CircleShape,
        color = GalleryChrome,
        border = BorderStroke(1.dp, GalleryChromeBorder),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The caller owns the zoom limits and disables a button once its bound is reached.
            IconButton(onClick = onZoomOut, enabled = canZoomOut) {
                Text("-", color = Color.White)
            }
            IconButton(onClick = onZoomIn, enabled = canZoomIn) {
                Text("+", color = Color.White)
            }
        }
    }
}
