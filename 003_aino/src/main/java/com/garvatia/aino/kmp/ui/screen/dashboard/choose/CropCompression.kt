/*
 * Compresses a bitmap toward an optional byte budget by re-encoding it at lower quality and
 * smaller dimensions, then pairs the chosen bytes with a bitmap scaled to the same dimension.
 * process first caps the bitmap at the requested maximum dimension and encodes it once at full
 * quality. If there is no budget or that result fits, it returns at once. Otherwise it loops: for
 * JPEG it probes the floor quality and binary-searches upward when that fits, and for every format
 * it downscales by a step that nextMaxDimension works out. All of this shares one attempt counter
 * that the local encode decrements, and the process falls back to a quality-0 probe and then to
 * the smallest encoding seen.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shrinks the square-root estimate slightly so the next dimension undershoots, which makes it
 * likelier that the next encode fits on the first try.
 */
private const val SIZE_ESTIMATE_SAFETY = 0.94f

internal suspend fun CropCompressionOptions.process(bitmap: ImageBitmap): CropImageResult {
    // A null or non-positive maxBytes means there is no budget, so the first encode is returned
    // unchanged.
    val targetMaxBytes = maxBytes?.takeIf { it > 0 }
    val initialQuality = quality.coerceIn(0, 100)
    // The floor can never exceed the starting quality; quality 80 with minQuality 90 gives a floor
    // of 80, which turns off the JPEG floor probe.
    val floorQuality = minQuality.coerceIn(0, initialQuality)
    val floorDimension = minDimension.coerceAtLeast(1)
    // Each downscale shrinks the dimension by at least 2%; a step of 0.3 becomes 0.5 and 1.0
    // becomes 0.98.
    val scaleStep = downscaleStep.coerceIn(0.5f, 0.98f)
    val compressionAttempts = maxAttempts.coerceAtLeast(1)
    val originalMaxDimension = max(bitmap.width, bitmap.height)
    // A requested maximum never enlarges the image; a 4000x3000 bitmap with maxDimension 6000
    // stays at 4000.
    val initialMaxDimension = maxDimension?.takeIf { it > 0 }
        ?.coerceAtMost(originalMaxDimension)
        ?: originalMaxDimension
    val sourceBitmap = bitmap.scaleToMaxDimension(initialMaxDimension)
    val sourceBytes = sourceBitmap.encodeForCompressionSource()
    var remainingAttempts = compressionAttempts
    var bestCandidate: CompressionCandidate? = null
    var currentMaxDimension = max(sourceBitmap.width, sourceBitmap.height)

    // Encodes one candidate, counts the attempt and remembers the smallest result so far.
    suspend fun encode(dimension: Int, quality: Int): CompressionCandidate {
        // delay is a cancellation point between encodes and lets other coroutines run.
        delay(1)
        val encodedBytes = sourceBitmap.compressCropBytesForCurrentPlatform(
            sourceBytes = sourceBytes,
            format = format,
            quality = quality,
            maxDimension = dimension,
        )
        // requireNotNull throws IllegalArgumentException if the platform encoder yields null.
        val candidate = CompressionCandidate(
            bytes = requireNotNull(encodedBytes),
            maxDimension = dimension,
            quality = quality,
        )
        // Every encode decrements this shared counter, including the first one and those made
        // inside the binary search; with maxAttempts 1 the loop below never runs.
        remainingAttempts--
        if (bestCandidate == null || candidate.bytes.size < bestCandidate!!.bytes.size) {
            bestCandidate = candidate
        }
        return candidate
    }

    var candidate = encode(currentMaxDimension, initialQuality)
    if (targetMaxBytes == null || candidate.bytes.size <= targetMaxBytes) {
        return candidate.toResult(sourceBitmap, this)
    }

    while (remainingAttempts > 0) {
        // Only JPEG gets quality tuning; other formats are only downscaled.
        if (format == ImageFormat.JPEG && floorQuality < initialQuality) {
            // At this size the starting quality has already failed, so if the floor fits, the best
            // quality lies between the floor and initialQuality - 1.
            val floorCandidate = encode(currentMaxDimension, floorQuality)
            if (floorCandidate.bytes.size <= targetMaxBytes) {
                return findHighestQualityCandidate(
                    initialCandidate = floorCandidate,
                    minQuality = floorQuality,
                    maxQuality = initialQuality - 1,
                    maxBytes = targetMaxBytes,
                    attemptsLeft = remainingAttempts,
                    encode = { quality -> encode(currentMaxDimension, quality) },
                ).toResult(sourceBitmap, this)
            }
            // The smaller floor-quality size drives the downscale estimate below.
            candidate = floorCandidate
        }

        val nextMaxDimension = nextMaxDimension(
            currentMaxDimension = currentMaxDimension,
            encodedBytes = candidate.bytes.size,
            targetBytes = targetMaxBytes,
            downscaleStep = scaleStep,
            minDimension = floorDimension,
        )
        // Returning the same dimension means minDimension was reached, so the loop stops.
        if (nextMaxDimension == currentMaxDimension || remainingAttempts <= 0) break

        currentMaxDimension = nextMaxDimension
        // After each downscale, full quality is tried first, which favours quality over
        // resolution.
        candidate = encode(currentMaxDimension, initialQuality)
        if (candidate.bytes.size <= targetMaxBytes) {
            return candidate.toResult(sourceBitmap, this)
        }
    }

    // Last resort at the final dimension; when floorQuality is 0, quality 0 was already probed as
    // the floor.
    if (format == ImageFormat.JPEG && remainingAttempts > 0 && floorQuality > 0) {
        val emergencyCandidate = encode(currentMaxDimension, 0)
        if (emergencyCandidate.bytes.size <= targetMaxBytes) {
            return findHighestQualityCandidate(
                initialCandidate = emergencyCandidate,
                minQuality = 0,
                maxQuality = floorQuality - 1,
                maxBytes = targetMaxBytes,
                attemptsLeft = remainingAttempts,
                encode = { quality -> encode(currentMaxDimension, quality) },
            ).toResult(sourceBitmap, this)
        }
    }

    // Never null, because the first encode always runs before this point.
    val smallest = requireNotNull(bestCandidate)
    // Throws IllegalStateException when even the smallest encoding is over budget.
    check(smallest.bytes.size <= targetMaxBytes) {
        "Unable to compress image below $targetMaxBytes bytes"
    }
    return smallest.toResult(sourceBitmap, this)
}

// Binary search for the highest quality whose encoded size still fits within maxBytes.
private suspend fun findHighestQualityCandidate(
    initialCandidate: CompressionCandidate,
    minQuality: Int,
    maxQuality: Int,
    maxBytes: Int,
    attemptsLeft: Int,
    encode: suspend (Int) -> CompressionCandidate,
): CompressionCandidate {
    var bestCandidate = initialCandidate
    // The initial candidate already covers minQuality. For a range of 40..79 the probes go 60,
    // then 70 if 60 fits, or 50 if it doesn't.
    var low = minQuality + 1
    var high = maxQuality
    var attempts = attemptsLeft

    // Ends when the range is empty or attempts run out. The result always fits, because the
    // initial candidate did.
    while (low <= high && attempts > 0) {
        val quality = low + ((high - low) / 2)
        val candidate = encode(quality)
        attempts--
        if (candidate.bytes.size <= maxBytes) {
            bestCandidate = candidate
            low = quality + 1
        } else {
            high = quality - 1
        }
    }

    return bestCandidate
}

private fun nextMaxDimension(
    currentMaxDimension: Int,
    encodedBytes: Int,
    targetBytes: Int,
    downscaleStep: Float,
    minDimension: Int,
): Int {
    // Returning the unchanged dimension tells the caller to stop shrinking.
    if (currentMaxDimension <= minDimension) return currentMaxDimension

    // Encoded size scales roughly with pixel area, so the side scales with the square root of the byte ratio.
    val estimatedScale = if (encodedBytes > 0) {
        // For 400,000 bytes against a 100,000-byte target, sqrt(0.25) = 0.5, and 0.5 × 0.94 =
        // 0.47.
        kotlin.math.sqrt(targetBytes.toDouble() / encodedBytes.toDouble())
            .toFloat() * SIZE_ESTIMATE_SAFETY
    } else {
        // A zero-byte encoding gives no ratio, so the fixed step is used instead.
        downscaleStep
    }
    // The result shrinks by at least the step but never below 10% of the side; with a step of 0.9,
    // 0.47 stays, turning 2000 into 940.
    val nextScale = min(downscaleStep, estimatedScale).coerceIn(0.1f, downscaleStep)
    return max(minDimension, (currentMaxDimension * nextScale).roundToInt())
        .coerceAtMost(currentMaxDimension - 1)
}

private fun ImageBitmap.toCropImageResult(
    bytes: ByteArray,
    format: ImageFormat,
    maxDimension: Int?,
): CropImageResult {
    // Rescales the source bitmap to the candidate's dimension, so the returned bitmap matches the
    // dimension the bytes were encoded at.
    val finalBitmap = maxDimension?.takeIf { it > 0 }?.let(this::scaleToMaxDimension) ?: this
    return CropImageResult(
        bitmap = finalBitmap,
        bytes = bytes,
        format = format,
    )
}

internal fun ImageBitmap.scaleToMaxDimension(maxDimension: Int): ImageBitmap {
    val currentMax = max(width, height)
    // Never upscales.
    if (currentMax <= maxDimension) return this

    // A 4000x3000 bitmap capped at 1000 gets scale 0.25 and becomes 1000x750; max(1, …) keeps very
    // thin sides at one pixel or more.
    val scale = maxDimension.toFloat() / currentMax.toFloat()
    val targetWidth = max(1, (width * scale).roundToInt())
    val targetHeight = max(1, (height * scale).roundToInt())
    return resize(targetWidth, targetHeight)
}

private fun ImageBitmap.resize(newWidth: Int, newHeight: Int): ImageBitmap {
    val output = ImageBitmap(newWidth, newHeight)
    val canvas = Canvas(output)
    val paint = Paint().apply {
        filterQuality = FilterQuality.Medium
    }
    // Draws the whole source into the new bitmap, stretched to the target size with medium
    // filtering.
    canvas.drawImageRect(
        image = this,
        srcOffset = IntOffset.Zero,
        srcSize = IntSize(width, height),
        dstOffset = IntOffset.Zero,
        dstSize = IntSize(newWidth, newHeight),
        paint = paint,
    )
    return output
}

private fun CompressionCandidate.toResult(
    sourceBitmap: ImageBitmap,
    options: CropCompressionOptions,
): CropImageResult {
    return sourceBitmap.toCropImageResult(
        bytes = bytes,
        format = options.format,
        maxDimension = maxDimension,
    )
}
