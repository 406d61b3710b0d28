/*
 * Computes the size a source takes when laid into a destination under a ContentScale mode, keeping
 * the source aspect ratio for Fit, Crop and Inside.
 */
package com.garvatia.aino.kmp.ui.utils.cropkit.util

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale

internal object MathUtils {

    fun calculateScaledSize(
        srcWidth: Float,
        srcHeight: Float,
        dstWidth: Float,
        dstHeight: Float,
        contentScale: androidx.compose.ui.layout.ContentScale
    ): Size {
        val (scaledWidth, scaledHeight) = when (contentScale) {
            ContentScale.Fit -> {
                // The smaller ratio keeps both sides within bounds: 200x100 into 100x100 gives
                // scale 0.5, size 100x50.
                val scale = minOf(dstWidth / srcWidth, dstHeight / srcHeight)
                val width = srcWidth * scale
                val height = srcHeight * scale
                width to height
            }
            ContentScale.Crop -> {
                // The larger ratio fills both sides and overflows one: 200x100 into 100x100 gives
                // scale 1, size 200x100.
                val scale = maxOf(dstWidth / srcWidth, dstHeight / srcHeight)
                val width = srcWidth * scale
                val height = srcHeight * scale
                width to height
            }
            ContentScale.Inside -> {
                // Inside never enlarges, so a source already within bounds keeps its own size.
                if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
                    srcWidth to srcHeight
                } else {
                    val scale = minOf(dstWidth / srcWidth, dstHeight / srcHeight)
                    val width = srcWidth * scale
                    val height = srcHeight * scale
                    width to height
                }
            }
            else -> {
                // Every other mode returns the destination size unchanged.
                dstWidth to dstHeight
            }
        }

        return Size(scaledWidth, scaledHeight)
    }
}
