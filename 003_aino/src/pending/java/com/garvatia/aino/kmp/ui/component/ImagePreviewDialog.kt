package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import coil3.network.NetworkHeaders

private val GalleryBackground = Color(0xFF090A0C)
private val GalleryChrome = Color(0xCC202226)
private val GalleryChromeBorder = Color.White.copy(alpha = 0.14F)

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
    val bitmap = remember(imageBitmap, imageBytes) {
        // imageBitmap wins over imageBytes; the bytes are only decoded when no bitmap is given.
        imageBitmap ?: imageBytes?.toByteArray()?.toImageBitmapOrNull()
    }
    val sources = remember(bitmap, imageUrl, imageUrls) {
        when {
            imageUrls.isNotEmpty() -> {
                // A non-empty imageUrls list overrides bitmap and imageUrl; if every entry is
                // blank, nothing is shown.
                imageUrls.filter { it.isNotBlank() }.map { PreviewImageSource(url = it) }
            }

            else -> {
                // Single-image mode holds at most one source, with the bitmap taking precedence
                // over imageUrl.
                listOfNotNull(
                    bitmap?.let { PreviewImageSource(bitmap = it) }
                        ?: imageUrl?.takeIf { it.isNotBlank() }?.let { PreviewImageSource(url = it) }
                )
            }
        }
    }
    // With nothing to show, no dialog is composed at all and onDismissRequest is never invoked.
    if (sources.isEmpty()) return

    // Safe only because sources is non-empty here; for example, an index of 5 with 3 sources
    // becomes 2, and -1 becomes 0.
    val safeInitialIndex = initialImageIndex.coerceIn(0, sources.lastIndex)
    // A list of image URLs is shown as a gallery over the whole viewport.
    val useEntireViewport = imageUrls.isNotEmpty()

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
