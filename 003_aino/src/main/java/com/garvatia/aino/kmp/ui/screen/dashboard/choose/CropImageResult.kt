/*
 * Bundles a cropped bitmap with its encoded bytes and the format of those bytes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.graphics.ImageBitmap

import io.github.vinceglb.filekit.ImageFormat

data class CropImageResult(
    val bitmap: ImageBitmap,
    val bytes: ByteArray,
    val format: ImageFormat,
)
