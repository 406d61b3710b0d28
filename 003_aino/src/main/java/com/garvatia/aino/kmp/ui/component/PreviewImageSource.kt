/*
 * Pairs an optional in-memory bitmap with an optional URL; both default to null.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.ImageBitmap

internal data class PreviewImageSource(
    val bitmap: ImageBitmap? = null,
    val url: String? = null,
)
