/*
 * Groups cropped-image compression settings: output format, optional byte limit, quality and
 * dimension bounds with step sizes, and an attempt cap.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import io.github.vinceglb.filekit.ImageFormat

data class CropCompressionOptions(
    val format: ImageFormat = ImageFormat.JPEG,
    val maxBytes: Int? = null,
    val quality: Int = 85,
    val minQuality: Int = 55,
    val qualityStep: Int = 5,
    val maxDimension: Int? = null,
    val downscaleStep: Float = 0.9f,
    val minDimension: Int = 128,
    val maxAttempts: Int = 24,
)
