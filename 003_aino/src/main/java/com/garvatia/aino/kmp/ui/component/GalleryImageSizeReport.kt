/*
 * Passes a preview source's bitmap width and height to the callback.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.unit.IntSize

internal fun reportGalleryImageSize(
    source: PreviewImageSource,
    onIntrinsicSizeChanged: (IntSize) -> Unit,
) {
    // With no bitmap the callback is never called.
    val bitmap = source.bitmap ?: return
    onIntrinsicSizeChanged(
        IntSize(
            width = bitmap.width,
            height = bitmap.height,
        ),
    )
}
