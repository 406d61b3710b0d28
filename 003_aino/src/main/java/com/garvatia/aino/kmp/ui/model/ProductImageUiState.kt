/*
 * Describes one product image for the UI, held as a remote URL, a decoded bitmap or raw bytes.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.ui.graphics.ImageBitmap
import com.garvatia.aino.utils.getMillisecond

/**
 * lastSelectedAt takes the clock time when an instance is built, but copy() keeps the existing
 * value.
 */
data class ProductImageUiState(
    val key: String,
    val id: Long? = null,
    val name: Long? = null,
    val token: String? = null,
    val remoteUrl: String? = null,
    val bitmap: ImageBitmap? = null,
    val bytes: List<Byte>? = null,
    val isMain: Boolean = false,
    val lastSelectedAt: Long = getMillisecond(),
)
