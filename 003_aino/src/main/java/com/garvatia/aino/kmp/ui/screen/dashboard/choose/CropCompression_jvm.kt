/*
 * Turns a Compose bitmap into image bytes on the JVM through Skia and passes them to FileKit for
 * re-encoding. encodeForCompressionSource produces a lossless PNG, which
 * compressCropBytesForCurrentPlatform uses only when the caller passes no source bytes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.compressImage

import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

/**
 * Changes only PNG size and encode time, since PNG output stays lossless.
 */
private const val DEFAULT_PNG_COMPRESSION_LEVEL = 6

// Encodes the bitmap losslessly as PNG so it can serve as input for compression.
internal suspend fun ImageBitmap.encodeForCompressionSource(): ByteArray =
    Image.makeFromBitmap(asSkiaBitmap())
        .use { image ->
            image.encodeToData(
                format = EncodedImageFormat.PNG,
                quality = 100,
                pngCompressionLevel = DEFAULT_PNG_COMPRESSION_LEVEL,
            )?.use { it.bytes }
                ?: error(getString(TextKey.image_processing_failed_please_try_again))
        }

internal suspend fun ImageBitmap.compressCropBytesForCurrentPlatform(
    sourceBytes: ByteArray?,
    format: ImageFormat,
    quality: Int,
    maxDimension: Int?,
): ByteArray? {
    // Caller-supplied bytes win; otherwise the bitmap is re-encoded, which throws instead of
    // returning null when Skia fails.
    val sourceBytesForCompression = sourceBytes ?: requireNotNull(encodeForCompressionSource())
    // Quality is clamped to 0..100 (120 becomes 100), and one maxDimension caps both width and
    // height.
    return FileKit.compressImage(
        bytes = sourceBytesForCompression,
        imageFormat = format,
        quality = quality.coerceIn(0, 100),
        maxHeight = maxDimension,
        maxWidth = maxDimension,
    )
}
