package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.unit.IntSize

/**
 * Passes the bitmap's pixel width and height through as they are, with no check for zero sides.
 */
internal fun reportGalleryImageSize(
    source: PreviewImageSource,
    onIntrinsicSizeChanged: (IntSize) -> Unit,
) {
    onIntrinsicSizeChanged(
        IntSize(
            width = source.bitmap.width,
            height = source.bitmap.height,
        ),
    )
}
